/*
 * Debug logging for the whole SDK under one fixed tag.
 */
package com.quavizo.sdk.utils.logger;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "quavizo";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
