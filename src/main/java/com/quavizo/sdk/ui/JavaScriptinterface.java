/*
 * Bridge object that a page's WebView exposes to script. Script calls arrive on a WebView
 * background thread, so each method moves to the UI thread, calls the callback from setCallBack if
 * it has the right type, and usually finishes the page. loginSuccess also marks the float as
 * wanted, then either builds it at once or first asks for the overlay permission. reLogin hands
 * control to the callback registered on TsGameSDKApi. A callback of the wrong type is skipped
 * without error.
 */
package com.quavizo.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.callback.SDKCallBack;
import com.quavizo.sdk.model.SDKModel;
import com.quavizo.sdk.platform.TsGameSDKApi;
import com.quavizo.sdk.utils.FloatPermissionUtils;

/**
 * What the channel's pages call from their script, under the name that getInterface() gives.
 * Each report runs on the page's main thread.
 */
public class JavaScriptinterface {

    private final Activity activity;
    /**
     * Typed as plain SDKCallBack, so one bridge serves both login and pay pages; each method
     * checks the concrete type.
     */
    private SDKCallBack callBack;
    /**
     * Kept so dismiss can close it later.
     */
    private AlertDialog permissionDialog;

    public JavaScriptinterface(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(SDKCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Page script calls through this name, for example quavizoSdk.payResult(true, "paid").
     */
    public String getInterface() {
        return "quavizoSdk";
    }

    /**
     * The callback hears of success before the page closes. Without overlay permission the page is
     * not finished here and stays under the permission dialog.
     */
    @JavascriptInterface
    public void loginSuccess(final String username, final String token, final int type, final String extra, final String random) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the callback runs, so the float is already marked as wanted during
                // onLoginSuccess.
                SDKModel.getInstance().setIsShowFloat(true);
                if (callBack instanceof LoginCallBack) {
                    ((LoginCallBack) callBack).onLoginSuccess(username, token, type, extra, random);
                }
                if (FloatPermissionUtils.hasPermission(activity)) {
                    initFloatView(activity);
                    activity.finish();
                } else {
                    askFloatPermission();
                }
            }
        });
    }

    /**
     * With a PayCallBack, any result that is not success is reported as a failure, and onPayCancel
     * is never called from here. The page finishes in every case, even with no callback.
     */
    @JavascriptInterface
    public void payResult(final boolean success, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success && callBack instanceof PayCallBack) {
                    ((PayCallBack) callBack).onPaySuccess(message);
                } else if (callBack instanceof PayCallBack) {
                    ((PayCallBack) callBack).onPayFailure(message);
                }
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void reLogin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page finishes first, then the game's re-login callback runs; with none
                // registered, the page simply closes.
                activity.finish();
                ReLoginCallBack reLoginCallBack = TsGameSDKApi.getInstance().getReLoginCallBack();
                if (reLoginCallBack != null) {
                    reLoginCallBack.onReLogin();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK opens the system
     * overlay-permission screen for this package with request code 1, and the result goes to the
     * page activity.
     */
    private void askFloatPermission() {
        permissionDialog = new AlertDialog.Builder(activity)
                .setMessage("Allow the floating window over the game?")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())), 1);
                    }
                })
                .show();
    }

    /**
     * Both calls reach the same manager; when the activity passed in is a LoginWebActivity, the
     * recorded game activity stays as it was.
     */
    public void initFloatView(Activity activity) {
        FloatWindowManager.getInstance(activity).createFloat();
        FloatWindowManager.getInstance(activity).showFloat();
    }

    /**
     * Does nothing when no dialog was shown or it is already closed.
     */
    public void dismiss() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }
}
