/*
 * Wraps a caller's view in an untitled dialog; width and height take pixels or LayoutParams
 * constants.
 */
package com.quavizo.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog that holds the given view at the given size and gravity.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, View content, int width, int height, int gravity) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        getWindow().setLayout(width, height);
        getWindow().setGravity(gravity);
    }
}
