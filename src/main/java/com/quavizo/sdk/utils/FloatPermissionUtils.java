/*
 * Overlay permission check; below API 23 the permission is granted at install, so the result is
 * true.
 */
package com.quavizo.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatPermissionUtils {

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}
