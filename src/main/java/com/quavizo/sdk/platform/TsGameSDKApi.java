/*
 * Entry point the game uses to reach the channel SDK. init fetches a JSON answer on a new thread,
 * then posts the outcome to the main thread, where it stores the data object in SDKModel before
 * reporting. login, pay and the user centre read their URLs from that stored info and open them in
 * LoginWebActivity with a mode number: 0 for login, 1 for pay, 2 for the user centre. Exit is a
 * native dialog, and the re-login callback is kept here so page script can reach it through the
 * singleton.
 */
package com.quavizo.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.InitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.model.PayParams;
import com.quavizo.sdk.model.SDKInfo;
import com.quavizo.sdk.model.SDKModel;
import com.quavizo.sdk.ui.LoginWebActivity;
import com.quavizo.sdk.utils.logger.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel SDK's entry for the game. Init asks the channel's SDK server, whose URL is the
 * server_url setting in the assets; login, pay and the user centre are web pages in LoginWebActivity.
 */
public class TsGameSDKApi {

    /**
     * A Java properties asset, unlike the union side's JSON settings; only server_url is read from
     * it.
     */
    private static final String SETTINGS_FILE = "quavizo_sdk.properties";

    private static TsGameSDKApi instance;

    private ReLoginCallBack reLoginCallBack;

    /**
     * Created lazily, and synchronized so two threads cannot each build an instance.
     */
    public static synchronized TsGameSDKApi getInstance() {
        if (instance == null) {
            instance = new TsGameSDKApi();
        }
        return instance;
    }

    /**
     * Returns at once; the callback runs later on the main thread, once, either as a failure or as
     * an optional warning followed by success.
     */
    public void init(final Activity activity, final String appid, final String appkey, final InitCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = requestInit(activity, appid, appkey);
                } catch (Exception e) {
                    // A network or parse error becomes a synthetic answer with no code, so it
                    // fails the code check below and reports "init failed: " plus the exception.
                    answer = new JSONObject(Collections.singletonMap("msg", "init failed: " + e));
                }
                final JSONObject result = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Both checks are needed: code 0 without a data object still fails, so
                        // SDKModel is never given info with null data.
                        if (result.optInt("code", -1) != 0 || result.optJSONObject("data") == null) {
                            callBack.onInitFailure(result.optString("msg"));
                            return;
                        }
                        // Stored before any callback runs, so a login started from onInitSuccess
                        // already finds the info.
                        SDKModel.getInstance().setSDKInfo(new SDKInfo(result.optJSONObject("data")));
                        if (!TextUtils.isEmpty(result.optString("warning"))) {
                            callBack.onInitWarning(result.optString("warning"));
                        }
                        callBack.onInitSuccess();
                    }
                });
            }
        }).start();
    }

    private static JSONObject requestInit(Context context, String appid, String appkey) throws IOException, JSONException {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
        }
        // A missing file or server_url throws here, and init reports that as a failure.
        // appendQueryParameter encodes each value, so an appid of "a b" becomes appid=a%20b.
        String url = Uri.parse(settings.getProperty("server_url")).buildUpon()
                .appendQueryParameter("appid", appid)
                .appendQueryParameter("appkey", appkey)
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Here next() throws NoSuchElementException on an empty body, where AbsSdkPlugin.readAll
        // returns ""; init turns that throw into a failure too.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Only one callback is held; registering again replaces the earlier one.
     */
    public void registerReLoginCallBack(ReLoginCallBack callBack) {
        this.reLoginCallBack = callBack;
    }

    public ReLoginCallBack getReLoginCallBack() {
        return reLoginCallBack;
    }

    /**
     * Requires a successful init; otherwise getSDKInfo returns null and this throws
     * NullPointerException.
     */
    public void login(Activity activity, LoginCallBack callBack) {
        SDKInfo info = SDKModel.getInstance().getSDKInfo();
        LoginWebActivity.start(activity, info.getLoginUrl(), 0, info.getKefuInfo(), callBack);
    }

    public void pay(Activity activity, PayParams params, PayCallBack callBack) {
        SDKInfo info = SDKModel.getInstance().getSDKInfo();
        // Every order field is percent-encoded into the pay URL; serverid 1 and amount 6 become
        // serverid=1&amount=6.0.
        String url = Uri.parse(info.getPayUrl()).buildUpon()
                .appendQueryParameter("gameid", info.getGameId())
                .appendQueryParameter("username", params.username)
                .appendQueryParameter("token", params.token)
                .appendQueryParameter("serverid", String.valueOf(params.serverid))
                .appendQueryParameter("servername", params.servername)
                .appendQueryParameter("role_id", params.role_id)
                .appendQueryParameter("role_name", params.role_name)
                .appendQueryParameter("product_name", params.product_name)
                .appendQueryParameter("amount", String.valueOf(params.amount))
                .appendQueryParameter("out_trade_no", params.out_trade_no)
                .appendQueryParameter("extendsinfo", params.extendsinfo)
                .build().toString();
        LoginWebActivity.start(activity, url, 1, info.getKefuInfo(), callBack);
    }

    /**
     * Does not block: it returns once the dialog is shown, and the choice arrives later through
     * callBack, which must not be null. A button click dismisses the dialog without firing the
     * cancel listener, so exactly one callback method runs for each choice; the back key gives
     * onCancel.
     */
    public void exit(Activity activity, int orientation, final ExitCallBack callBack, Object unused) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onExit();
                    }
                })
                .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onContinueGame();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.onCancel();
                    }
                })
                .show();
    }

    /**
     * Stand-in for the channel's statistics, an analytics service not rebuilt here: it logs.
     */
    public void onStatResume(Activity activity) {
        LogUtil.d("stat resume " + activity.getClass().getSimpleName());
    }

    /**
     * Logs the activity's simple class name, for example "stat pause MainActivity".
     */
    public void onStatPause(Activity activity) {
        LogUtil.d("stat pause " + activity.getClass().getSimpleName());
    }
}
