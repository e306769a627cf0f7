/*
 * Hosts a full-screen WebView page for SDK login, pay or exit flows. The static start method
 * stores the caller's SDKCallBack in a static field and passes url, type and kefuInfo as Intent
 * extras. onCreate binds views, configures the WebView, loads the url and registers a receiver for
 * "sdk.authlogin" broadcasts that reloads the page with a quick-login url. PageWebViewClient hands
 * Alipay and WeChat pay links to external apps and reloads every other link with a Referer header,
 * while PageChromeClient drives the loading dialog and a 5-second timeout that reveals the error
 * page. The back key and close controls report cancellation to the stored callback, and onDestroy
 * tears down the WebView, unregisters the receiver and clears both static fields.
 */
package com.quavizo.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavizo.sdk.adapter.KefuAdapter;
import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.SDKCallBack;
import com.quavizo.sdk.model.SDKModel;
import com.quavizo.sdk.platform.TsGameSDKApi;
import com.quavizo.sdk.ui.expand.ExpandableLayoutListView;
import com.quavizo.sdk.utils.DensityUtil;
import com.quavizo.sdk.utils.FloatPermissionUtils;
import com.quavizo.sdk.utils.NetworkUtils;
import com.quavizo.sdk.utils.ResourceUtil;
import com.quavizo.sdk.utils.logger.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginWebActivity extends BaseSdkActivity implements OnClickListener {


    private TextView titleView;
    private TextView titleView2;
    private ImageView questionIcon;
    private ImageView noNetworkIcon;
    private ImageView backIcon;

    private FrameLayout errorPage;
    private FrameLayout titleLayout;
    private LinearLayout rootLayout;

    private WebView webView;

    private LoadingDialog loadingDialog;

    private ExpandableLayoutListView listView;

    private View titleBar1;
    private View titleBar2;
    private View closePage;
    /**
     * Injected into every page under the name returned by getInterface(); it is also dismissed in
     * onPause and asked to build the float view after the permission result.
     */
    JavaScriptinterface jsInterface;
    /**
     * Read from an "orientation" extra that start does not put, so it is 0 when the activity is
     * launched through start.
     */
    private int orientation;

    /**
     * Created with no explicit Looper, so it posts timeoutTask to the thread that constructed the
     * activity.
     */
    private Handler handler = new Handler();
    /**
     * Set to true only in releaseWebView, once the WebView is being torn down.
     */
    private boolean isDestroyed = false;
    private String kefuInfo;
    /**
     * Flipped by each tap on the question icon when pageType is not 1; toggleQuestionList reads it
     * to decide which state to show.
     */
    private boolean showingQuestion = false;

    /**
     * URL of the page that was showing when the last navigation was intercepted; it is sent as the
     * Referer header of the reloaded request.
     */
    private String referer;
    private String pageUrl;
    /**
     * Points at the live instance from onCreate until onDestroy.
     */
    public static Activity sActivity;
    /**
     * Shared by all instances and overwritten by every start call; onDestroy nulls it, so
     * callbacks fired after that are skipped.
     */
    public static SDKCallBack sCallBack;
    /**
     * Defaults to 0. A value of 1 turns the question icon into a cancel-and-close button and
     * enables the Alipay full-screen layout. Any non-zero value re-shows the float window on
     * destroy.
     */
    private int pageType = 0;

    /*监测网络链接超时*/
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs 5 s after a progress update below 100, or at once after a load error or a
            // finished load without network; it hides the spinner and shows the error page.
            dismissLoading();

            if (webView != null) {
                if (errorPage != null) {
                    errorPage.setVisibility(View.VISIBLE);
                }
            }

            if (isDestroyed) {
                return;
            }
        }
    };
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so the two calls always
     * come as a pair.
     */
    private BroadcastReceiver authReceiver;

    /**
     * 启动网页
     *
     * @param activity
     * @param url
     * @param type
     * @param kefuInfo
     * @param callBack
     */
    public static void start(Activity activity, String url, int type, String kefuInfo, SDKCallBack callBack) {
        // The callback is kept statically rather than in the Intent, and the new instance reads it
        // in initWebView when it creates the JavaScript interface.
        sCallBack = callBack;
        Intent intent = new Intent(activity, LoginWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("kefuInfo", kefuInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getIdentifier(this, "layout", "zq_sdk_cy_load_new_page_activity"));
        sActivity = this;
        pageType = getIntent().getIntExtra("type", 0);

        orientation = getIntent().getIntExtra("orientation", 0);
        initViews();

        // The second title bar is the default; the platform-tag check below can still hide both
        // bars.
        titleBar1.setVisibility(View.GONE);
        titleBar2.setVisibility(View.VISIBLE);

        // SCREEN_ORIENTATION_BEHIND makes the page follow the orientation of the activity beneath
        // it in the stack.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_BEHIND
        );
        pageUrl = getIntent().getStringExtra("url");
        LogUtil.d("H5WebActivity url = " + pageUrl);
        initWebView();
        if (pageType == 1) {
            questionIcon.setImageResource(ResourceUtil.getIdentifier(this, "drawable", "ic_zqsdk_gray_close"));
        }
        // Applies only for this platform tag. A kefu switch of "0" hides the question icon, and
        // any other value, null included, shows it. A title switch of "0" hides both title bars.
        if ("07073sy".equals(SDKModel.getInstance().getSdkPlatformTag())) {
            String titleFlag = SDKModel.getInstance().getSDKInfo().getTitleSwitch();
            String kefuFlag = SDKModel.getInstance().getSDKInfo().getKefuSwitch();
            if ("0".equals(kefuFlag)) {
                questionIcon.setVisibility(View.GONE);
            } else {
                questionIcon.setVisibility(View.VISIBLE);
            }
            if ("0".equals(titleFlag)) {
                titleBar1.setVisibility(View.GONE);
                titleBar2.setVisibility(View.GONE);
            }
        }
        authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("sdk.authlogin")) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        if (!TextUtils.isEmpty(extras.getString("packagename")) && extras.getString("packagename").equals(getPackageName())) {
                            String uid = Uri.encode(extras.getString("uid"));
                            String token = Uri.encode(extras.getString("token"));
                            String baseUrl = SDKModel.getInstance().getSDKInfo().getAuthLoginUrl();
                            String quickLoginUrl;
                            if (baseUrl.contains("?")) {
                                quickLoginUrl = baseUrl + "&gameid=" + SDKModel.getInstance().getSDKInfo().getGameId() + "&uid=" + uid + "&token=" + token;
                            } else {
                                quickLoginUrl = baseUrl + "?gameid=" + SDKModel.getInstance().getSDKInfo().getGameId() + "&uid=" + uid + "&token=" + token;
                            }
                            LogUtil.d("quick_login:" + quickLoginUrl);
                            webView.loadUrl(quickLoginUrl);
                        }
                    }
                }
            }
        };
        // The filter matches only the "sdk.authlogin" action that onReceive checks again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sdk.authlogin");
        registerReceiver(authReceiver, intentFilter);
    }


    /**
     * Resolves every view by resource name through ResourceUtil. It must run before onCreate
     * touches titleBar1, titleBar2 or questionIcon.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        webView = findViewById(ResourceUtil.getIdentifier(this, "id", "cy_wv_load_page"));
        titleView = findViewById(ResourceUtil.getIdentifier(this, "id", "id_tv_title"));
        questionIcon = findViewById(ResourceUtil.getIdentifier(this, "id", "id_iv_question"));
        titleLayout = findViewById(ResourceUtil.getIdentifier(this, "id", "layout_web_title"));

        noNetworkIcon = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_no_network"));
        errorPage = findViewById(ResourceUtil.getIdentifier(this, "id", "fl_error_page"));
        rootLayout = findViewById(ResourceUtil.getIdentifier(this, "id", "rootView"));
        listView = findViewById(ResourceUtil.getIdentifier(this, "id", "layout_listview"));
        titleBar1 = findViewById(ResourceUtil.getIdentifier(this, "id", "fl_title_1"));
        titleBar2 = findViewById(ResourceUtil.getIdentifier(this, "id", "fl_title_2"));
        backIcon = findViewById(ResourceUtil.getIdentifier(this, "id", "iv_back"));
        closePage = findViewById(ResourceUtil.getIdentifier(this, "id", "ll_close_page"));
        titleView2 = findViewById(ResourceUtil.getIdentifier(this, "id", "tv_title_2"));
        // Must come after listView is found, because initKefuList sets its adapter.
        initKefuList();

        questionIcon.setOnClickListener(this);
        noNetworkIcon.setOnClickListener(this);
        // Walks back through the WebView history and finishes only at the first page. Unlike the
        // back key, it reports nothing to sCallBack.
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        closePage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 201 marks closing through the close control for a caller that
                // started this activity for a result.
                setResult(201);
                finish();
            }
        });
    }

    /**
     * Passes the raw kefuInfo extra to KefuAdapter unchanged; a null extra is passed through as
     * null.
     */
    public void initKefuList() {
        kefuInfo = getIntent().getStringExtra("kefuInfo");
        KefuAdapter adapter = new KefuAdapter(this, kefuInfo);
        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the last intercepted URL with its orientation parameter rewritten. Alipay links
        // finish the page, WeChat pay links are left untouched, and nothing happens while lastUrl
        // is still empty.
        super.onConfigurationChanged(newConfig);
        //重新加载支付页面
        if (!TextUtils.isEmpty(lastUrl)) {
            if (isAlipayUrl(lastUrl)) {
                finish();
            } else if (isWeixinPayUrl(lastUrl)) {
                return;
            }
            // Assumes a one-character value right after "orientation=". prefix keeps the '='
            // (i+12) and suffix skips one character (i+13). Example: "a?orientation=1&b=2" in
            // landscape becomes "a?orientation=0&b=2".
            int i = lastUrl.lastIndexOf("orientation");
            if (i == -1) {
                webView.loadUrl(lastUrl);
            } else {
                String prefix = lastUrl.substring(0, i + 12);
                String suffix = lastUrl.substring(i + 13, lastUrl.length());
                String value = "1";
                // Landscape maps to "0", and portrait or any other orientation to "1".
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横向
                    value = "0";
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖向
                    value = "1";

                }

                String orientationUrl = prefix + value + suffix;
                webView.loadUrl(orientationUrl);

                if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                }


            }
        }
    }

    /**
     * 显示加载框
     *
     * @param message
     */
    public void showLoading(String message) {
        // Skips showing while the activity is finishing, since a dialog cannot attach to a closing
        // window. An open dialog only has its message replaced, so repeated calls never stack
        // dialogs.
        if (!isFinishing()) {
            loadingDialog.setMessage(message);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * 显示加载框
     */
    public void showDefaultLoading() {
        // Called on every intercepted navigation and on every progress update below 100.
        showLoading("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
    }

    /**
     * 关闭loading框
     *
     */
    public void dismissLoading() {
        // Exceptions from dismiss are printed and swallowed, so callers such as timeoutTask and
        // onDestroy never fail here.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled",
            "JavascriptInterface"})
    private void initWebView() {
        // The clients and the download listener are set before loadUrl, so the first navigation
        // already goes through them.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new PageChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
        webView.setDownloadListener(new DownloadHandler());

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // File access is off, so pages cannot read file URLs.
        webView.getSettings().setAllowFileAccess(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // checkNetwork runs after loading starts, so the page still loads and may later hide the
        // error page shown by the check.
        webView.loadUrl(pageUrl);
        checkNetwork();
        // The interface is added after loadUrl, and injected objects show up in JavaScript only
        // from the next page load. It takes sCallBack as it stands at this moment.
        jsInterface = new JavaScriptinterface(this);
        jsInterface.setCallBack(sCallBack);
        webView.addJavascriptInterface(jsInterface, jsInterface.getInterface());
    }

    private void checkNetwork() {
        // Only warns: it shows a settings/cancel dialog and the error page but does not stop
        // loading. onClick calls it again on retry.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            new AlertDialog.Builder(LoginWebActivity.this)
                    .setTitle("\u63d0\u793a")
                    .setMessage("\u5f53\u524d\u65e0\u7f51\u7edc\u8fde\u63a5")
                    .setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 跳转到系统的网络设置界面
                            NetworkUtils.openNetworkSettings(LoginWebActivity.this);
                        }
                    })
                    .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            errorPage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Hides the float window while this page is in front; onDestroy shows it again only when
        // pageType is non-zero.
        FloatWindowManager.getInstance(this).hideFloat();

        TsGameSDKApi.getInstance().onStatResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a callback is set, every interface it implements receives its cancel call, and
        // super.onKeyDown then handles the back key as usual. Only without a callback does the key
        // step back through the web history, returning true to consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (sCallBack != null) {
                if (sCallBack instanceof LoginCallBack) {
                    // Turns off the float flag before the login-cancel callback runs.
                    SDKModel.getInstance().setIsShowFloat(false);
                    ((LoginCallBack) sCallBack).onLoginCancel();
                }
                if (sCallBack instanceof PayCallBack) {
                    ((PayCallBack) sCallBack).onPayCancel();
                }
                if (sCallBack instanceof ExitCallBack) {
                    ((ExitCallBack) sCallBack).onCancel();
                }
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Runs first, so isDestroyed is set and the WebView is gone before the float window
        // returns and the statics are cleared.
        releaseWebView();
        if (pageType != 0) {
            FloatWindowManager.getInstance(this).showFloat();
        }
        dismissLoading();
        unregisterReceiver(authReceiver);
        sCallBack = null;
        sActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed only on a pause that is not part of finishing.
        if (jsInterface != null && !isFinishing()) {
            jsInterface.dismiss();
        }
        TsGameSDKApi.getInstance().onStatPause(this);
    }


    // 处理文件下载
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in-app; the URL is handed to whichever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    // 处理web事件
    class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            showDefaultLoading();
            // On pageType 1 pages, an alipay.com link hides both title bars and stretches
            // rootLayout to fill the screen.
            if (pageType == 1) {
                if (url.contains("alipay.com")) {
                    titleBar1.setVisibility(View.GONE);
                    titleBar2.setVisibility(View.GONE);
                    FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    rootLayout.setLayoutParams(llParams);
                }
            }
            errorPage.setVisibility(View.GONE);
            // referer is captured from the current page before lastUrl moves to the new link.
            referer = view.getUrl();
            lastUrl = url;
            LogUtil.d("shouldOverrideUrlLoading---> url:" + url);


            // Alipay links are parsed as intent URIs. The BROWSABLE category and the cleared
            // component make Android resolve the target by action, data and category alone. A
            // parse or launch failure is printed and ignored.
            if (isAlipayUrl(url)) {
                try {
                    Intent intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (isWeixinPayUrl(url)) {	//微信支付
                // WeChat pay links go out as a plain ACTION_VIEW with the URL as data.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {

                /***配置referer**/
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referer);

                // The extra headers apply only to this request.
                webView.loadUrl(url, extraHeaders);
            }


            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissLoading();
            LogUtil.d("onReceivedError");
            handler.post(timeoutTask);

            if (failingUrl.startsWith("http://pay.gamepay.example/index.php/Webpay/return_url?orderid=")
                    || failingUrl.startsWith("http://pay.gamepay.example/index.php/Webpay/return_url?orderid=")) {
                showOpenFailedDialog();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.d("onReceivedSslError");
            handler.cancel();
        }

    }

    class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isDestroyed) {
            }
            if (newProgress < 100) {
                showDefaultLoading();
                if (webView != null) {
                    handler.postDelayed(timeoutTask, 5000);
                }
            }
            if (newProgress == 100) {

                handler.removeCallbacks(timeoutTask);

                // The posted task runs only after this method returns, so without network the GONE
                // set below is overridden and the error page ends visible.
                if (webView != null && NetworkUtils.isNetworkAvailable(LoginWebActivity.this)) {
                    webView.setVisibility(View.VISIBLE);
                } else {
                    handler.post(timeoutTask);
                }
                dismissLoading();
                errorPage.setVisibility(View.GONE);

            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleView != null && title != null) {
                if (!title.contains("http")
                        && !title.contains("https")) {
                    titleView.setText(title);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name on each click, not cached.
        if (v.getId() == ResourceUtil.getIdentifier(this, "id", "id_iv_question")) {
            // On pageType 1 this icon acts as close: it reports cancel to the stored callback and
            // finishes without toggling the list.
            if (pageType == 1) {
                if (sCallBack != null) {
                    if (sCallBack instanceof LoginCallBack) {
                        ((LoginCallBack) sCallBack).onLoginCancel();
                    }

                    if (sCallBack instanceof PayCallBack) {
                        ((PayCallBack) sCallBack).onPayCancel();
                    }

                    if (sCallBack instanceof ExitCallBack) {
                        ((ExitCallBack) sCallBack).onCancel();
                    }
                }

                finish();
                return;
            }
            showingQuestion = !showingQuestion;
            toggleQuestionList();

        } else if (v.getId() == ResourceUtil.getIdentifier(this, "id", "iv_no_network")) {
            checkNetwork();
            if (webView != null) {
                webView.reload();
            }
        }
    }

    private void toggleQuestionList() {
        if (showingQuestion) {
            errorPage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            questionIcon.setImageResource(ResourceUtil.getIdentifier(this, "drawable", "ic_zqsdk_gray_close"));
        } else {
            // Hiding the list fires the no-network icon's click, which runs checkNetwork and
            // reloads the page.
            noNetworkIcon.performClick();
            listView.setVisibility(View.GONE);
            questionIcon.setImageResource(ResourceUtil.getIdentifier(this, "drawable", "ic_zqsdk_question"));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG_H5WebActivity", "onActivityResult");
        // Request code 1 is the return from the float-permission screen. From API 23 the
        // permission is checked, and the float view is built only if it was granted. The page
        // finishes in every case.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (FloatPermissionUtils.hasPermission(this)) {
                    Log.e("TAG_H5WebActivity", "\u5df2\u7ecf\u6253\u5f00\u60ac\u6d6e\u7a97\u6743\u9650");
                    if (jsInterface != null) {
                        jsInterface.initFloatView(this);
                    }
                } else {
                    Toast.makeText(this, "\u60ac\u6d6e\u7a97\u5df2\u7981\u6b62\u4f7f\u7528!\u5982\u9700\u4f7f\u7528\uff0c\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u6253\u5f00", Toast.LENGTH_LONG).show();
                }
            }
            finish();
        }
    }

	/* 最近一次加载的链接 */

    private String lastUrl = "";

    // 判断是否是支付宝支付链接
    private boolean isAlipayUrl(String url) {

        // Case-insensitive substring match anywhere in the URL.
        String reg = "platformapi/startapp";
        if (url.toLowerCase().contains(reg))
            return true;
        return false;
    }

    // 判断是否是微信支付链接
    private boolean isWeixinPayUrl(String url) {

        // Case-sensitive prefix match; the '?' is a literal character, not a pattern.
        String reg = "weixin://wap/pay?";
        if (url.startsWith(reg))
            return true;
        return false;
    }

    private void showOpenFailedDialog() {
        // Both buttons dismiss the dialog and finish the page. Back presses and outside touches
        // are disabled, so one of them must be pressed.
        final PopupDialog dialog = new PopupDialog(this, LayoutInflater.from(this).inflate(ResourceUtil.getIdentifier(this, "layout", "zq_sdk_dialog_no_app"), null), DensityUtil.dp2px(this, 320.0F), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        TextView tv = dialog.findViewById(ResourceUtil.getIdentifier(this, "id", "tv_tips_message"));
        TextView cancelButton = dialog.findViewById(ResourceUtil.getIdentifier(this, "id", "btnDownload"));
        tv.setText("\u7f51\u9875\u6253\u5f00\u5931\u8d25");
        cancelButton.setText("\u8fd4\u56de\u6e38\u620f");
        dialog.findViewById(ResourceUtil.getIdentifier(this, "id", "btnCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LoginWebActivity.this.finish();
            }
        });
        dialog.findViewById(ResourceUtil.getIdentifier(this, "id", "btnDownload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                LoginWebActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The null guard makes a second call do nothing. The page is blanked and the history cleared
     * before the interface is removed. The view is detached from its parent before destroy, and
     * the field is nulled so later callbacks see no WebView.
     */
    private void releaseWebView() {
        if (webView != null) {
            isDestroyed = true;
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.removeJavascriptInterface(jsInterface.getInterface());
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
