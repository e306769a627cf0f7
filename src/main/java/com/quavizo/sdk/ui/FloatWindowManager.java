/*
 * Manages one overlay button in the application's window manager. getInstance keeps one manager
 * per application context and records the most recent game activity. createFloat adds the view
 * hidden, showFloat and hideFloat toggle it, and destroyFloat removes it so a later createFloat
 * can add a new one. A tap opens the user-centre page from the recorded activity, so a game
 * activity must call getInstance before the float is tapped.
 */
package com.quavizo.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavizo.sdk.model.SDKInfo;
import com.quavizo.sdk.model.SDKModel;
import com.quavizo.sdk.utils.DensityUtil;
import com.quavizo.sdk.utils.FloatPermissionUtils;

/**
 * One floating button over the game, a plain placeholder; a tap opens the user centre.
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    /**
     * The application context, so the overlay does not belong to any one activity's window.
     */
    private final Context context;
    private final WindowManager windowManager;
    private Activity gameActivity;
    private TextView floatView;

    private FloatWindowManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * One float per application; the game's activity that asks last is the one that a tap opens
     * the user centre from.
     */
    public static synchronized FloatWindowManager getInstance(Context context) {
        // A new manager is built only when the application context changes; otherwise the same one
        // is reused.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FloatWindowManager(context.getApplicationContext());
        }
        // LoginWebActivity is skipped, so a call from a page, such as
        // JavaScriptinterface.initFloatView, leaves the game activity as the host of the tap.
        if (context instanceof Activity && !(context instanceof LoginWebActivity)) {
            instance.gameActivity = (Activity) context;
        }
        return instance;
    }

    public void createFloat() {
        // Does nothing if a float already exists or overlay permission is missing, so repeated
        // calls add at most one view.
        if (floatView != null || !FloatPermissionUtils.hasPermission(context)) {
            return;
        }
        floatView = new TextView(context);
        floatView.setText("SDK");
        floatView.setTextColor(Color.WHITE);
        floatView.setBackgroundColor(0xFF1565C0);
        floatView.setGravity(Gravity.CENTER);
        // Added hidden; showFloat makes it visible.
        floatView.setVisibility(View.GONE);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKInfo info = SDKModel.getInstance().getSDKInfo();
                // Passes a null callback because the user centre reports no result; this needs
                // init to have stored the SDK info.
                LoginWebActivity.start(gameActivity, info.getUserCenterUrl(), 2, info.getKefuInfo(), null);
            }
        });
        // 48 dp in pixels, for example 144 px at density 3.0.
        int size = DensityUtil.dp2px(context, 48);
        // TYPE_APPLICATION_OVERLAY exists from API 26 and needs the overlay permission;
        // FLAG_NOT_FOCUSABLE leaves key input with the game.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        windowManager.addView(floatView, params);
    }

    public void showFloat() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloat() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void destroyFloat(Activity activity) {
        // Setting the view to null lets a later createFloat add a fresh view; a second call does
        // nothing.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
}
