/*
 * Untitled dialog with one padded text line; setMessage can change the text while the dialog is
 * shown.
 */
package com.quavizo.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(context);
        // Padding is in raw pixels, not dp.
        messageView.setPadding(48, 48, 48, 48);
        setContentView(messageView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
