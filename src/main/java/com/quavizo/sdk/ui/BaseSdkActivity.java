package com.quavizo.sdk.ui;

import android.app.Activity;

/**
 * The base of the channel SDK's screens.
 */
public class BaseSdkActivity extends Activity {
}
