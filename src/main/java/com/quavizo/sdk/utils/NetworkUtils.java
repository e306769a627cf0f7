/*
 * Two network helpers: a connectivity check on the active network, and a jump to the wireless
 * settings screen.
 */
package com.quavizo.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs ACCESS_NETWORK_STATE; a null result means no active network, which counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openNetworkSettings(Activity activity) {
        // Started from an activity, so the intent needs no NEW_TASK flag.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
