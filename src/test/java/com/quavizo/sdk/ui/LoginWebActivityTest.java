/*
 * Drives LoginWebActivity with a fixed SDKInfo whose URLs all point at host "h", so nothing is
 * fetched; each test opens the page through the plugin, then calls the WebView's shadow clients
 * and listeners and clicks views found by resource name. login() and pay() open the page in
 * different modes, which changes what back, the question icon and closing report to the Host.
 * Results arrive in host.events as in the plugin tests, and several checks idle the main looper
 * because the page posts its UI updates there.
 */
package com.quavizo.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvadex.union.Host;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.impl.EGameTianShengSDKPlugin;
import com.quavizo.sdk.model.SDKInfo;
import com.quavizo.sdk.model.SDKModel;
import com.quavizo.sdk.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {

    /**
     * The first URL the page must load; it is also fed as a title, which must not replace the real
     * one.
     */
    private static final String URL = "http://h/login";
    private final Host host = new Host();
    private Activity game;
    private EGameTianShengSDKPlugin plugin;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.setupActivity(Activity.class);
        plugin = new EGameTianShengSDKPlugin(game);
        plugin.setSdkResultListener(host);
        // Supplies every URL the page reads, plus one question-answer pair for the FAQ list.
        info(new JSONObject().put("gameid", "3001").put("login_url", URL).put("pay_url", "http://h/pay").put("user_center_url", "http://h/user")
                .put("auth_login_url", "http://h/auth?a=1").put("kefu_info", "[{\"question\":\"Q\",\"answer\":\"A\"}]"));
    }

    private static void info(JSONObject json) {
        SDKModel.getInstance().setSDKInfo(new SDKInfo(json));
    }

    /**
     * doSDKLogin goes straight to the login page using the SDKInfo set in setUp, without init.
     */
    private LoginWebActivity login() {
        plugin.doSDKLogin(game);
        return Host.openPage(game);
    }

    /**
     * The pay page is opened in pay mode, so closing it reports a pay cancel instead of a login
     * failure.
     */
    private LoginWebActivity pay() {
        plugin.pay(game, new PayInfo("{\"amount\":\"6\",\"product_name\":\"p\",\"out_trade_no\":\"T\",\"extendsinfo\":\"\"}"));
        return Host.openPage(game);
    }

    private static int id(Context context, String name) {
        return ResourceUtil.getIdentifier(context, "id", name);
    }

    private static View view(Activity page, String name) {
        return page.findViewById(id(page, name));
    }

    /**
     * Returns whether the page consumed the back key.
     */
    private static boolean back(Activity page) {
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so work posted by the click handler runs before the caller checks.
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    @Test
    public void pageLoadsShowsTitleLoadingAndErrors() {
        LoginWebActivity page = login();
        WebView web = Host.web(page);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        chrome.onReceivedTitle(web, "Sign in");
        // A title equal to the loaded URL is ignored, so "Sign in" stays.
        chrome.onReceivedTitle(web, URL);
        assertEquals("Sign in", ((TextView) view(page, "id_tv_title")).getText().toString());
        // Progress below 100 shows a LoadingDialog; 100 dismisses it.
        chrome.onProgressChanged(web, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        chrome.onProgressChanged(web, 100);
        assertFalse(loading.isShowing());
        // Error code -2 shows the error layer, but only after the posted update runs.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", URL);
        shadowOf(page.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(page, "fl_error_page").getVisibility());
        // With no active network, tapping retry reloads once and also asks, through a dialog,
        // whether to open wireless settings.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(page, "iv_no_network").performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        confirm();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void questionTogglesAnswersOrCancelsPay() {
        LoginWebActivity page = login();
        ListView list = (ListView) view(page, "layout_listview");
        // The question icon toggles the FAQ list; clicking a row reveals the answer, its second
        // child.
        view(page, "id_iv_question").performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        assertEquals("A", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        view(page, "id_iv_question").performClick();
        assertEquals(View.GONE, list.getVisibility());
        // On a pay page the same icon cancels the payment and finishes the page.
        page = pay();
        view(page, "id_iv_question").performClick();
        assertEquals("pay cancel", host.next());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backCancelsOrGoesBackAndCloseEndsWith201() {
        // Set first so the test can see that a cancelled login clears the float flag.
        SDKModel.getInstance().setIsShowFloat(true);
        // Back on the login page reports the cancel as a login failure with "onLoginCancel".
        back(login());
        assertEquals("login failed onLoginCancel", host.next());
        assertFalse(SDKModel.getInstance().isIsShowFloat());
        back(pay());
        assertEquals("pay cancel", host.next());
        // A type 2 page goes back through WebView history while it can, consuming the key; with no
        // history, iv_back finishes it.
        LoginWebActivity.start(game, URL, 2, null, null);
        LoginWebActivity page = Host.openPage(game);
        shadowOf(Host.web(page)).setCanGoBack(true);
        assertTrue(back(page));
        assertEquals(1, shadowOf(Host.web(page)).getGoBackInvocations());
        shadowOf(Host.web(page)).setCanGoBack(false);
        view(page, "iv_back").performClick();
        assertTrue(page.isFinishing());
        page = login();
        // Closing a login page finishes it with result code 201.
        view(page, "ll_close_page").performClick();
        assertTrue(page.isFinishing() && shadowOf(page).getResultCode() == 201);
    }

    @Test
    public void linksLeaveForPayAppsOrLoadWithReferer() {
        LoginWebActivity page = pay();
        WebView web = Host.web(page);
        // Pay-app schemes leave the WebView: alipays through a browsable intent, weixin through an
        // intent carrying the URL as data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=1");
        assertTrue(shadowOf(page).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?id=1");
        assertEquals("weixin://wap/pay?id=1", shadowOf(page).getNextStartedActivity().getDataString());
        String payPage = shadowOf(web).getLastLoadedUrl();
        // Ordinary links stay in the WebView and send the page just left as Referer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h/next");
        assertEquals("http://h/next", shadowOf(web).getLastLoadedUrl());
        assertEquals(payPage, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // Downloads are handed to another activity as a data URL.
        shadowOf(web).getDownloadListener().onDownloadStart("http://h/app.apk", "", "", "", 1);
        assertEquals("http://h/app.apk", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void authLoginBroadcastForThisPackageLoadsQuickLogin() {
        LoginWebActivity page = login();
        // "t&1" is expected as t%261, appended after the existing query of auth_login_url together
        // with the game id.
        Intent auth = new Intent("sdk.authlogin").putExtra("uid", "u1").putExtra("token", "t&1");
        // A broadcast naming another package is ignored, so the login URL stays loaded.
        page.sendBroadcast(new Intent(auth).putExtra("packagename", "other.game"));
        shadowOf(page.getMainLooper()).idle();
        assertEquals(URL, shadowOf(Host.web(page)).getLastLoadedUrl());
        page.sendBroadcast(auth.putExtra("packagename", page.getPackageName()));
        shadowOf(page.getMainLooper()).idle();
        assertEquals("http://h/auth?a=1&gameid=3001&uid=u1&token=t%261", shadowOf(Host.web(page)).getLastLoadedUrl());
    }

    @Test
    public void rotationReloadsLastPageWithNewOrientation() {
        plugin.doSDKLogin(game);
        ActivityController<LoginWebActivity> controller = Robolectric.buildActivity(LoginWebActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        WebView web = Host.web(controller.get());
        // The page remembers the last URL it followed; after a change to landscape it reloads it
        // with orientation rewritten from 1 to 0, keeping id=7.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h/pay?orientation=1&id=7");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals("http://h/pay?orientation=0&id=7", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedPayReturnPageOffersOnlyClosing() {
        LoginWebActivity page = pay();
        WebView web = Host.web(page);
        // Failing to load a pay return page shows a tips dialog whose cancel button both dismisses
        // it and finishes the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "http://pay.gamepay.example/index.php/Webpay/return_url?orderid=7");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("\u7f51\u9875\u6253\u5f00\u5931\u8d25", ((TextView) dialog.findViewById(id(page, "tv_tips_message"))).getText().toString());
        dialog.findViewById(id(page, "btnCancel")).performClick();
        assertTrue(page.isFinishing() && !dialog.isShowing());
    }

    @Test
    public void platformTagAppliesTitleAndKefuSwitches() throws Exception {
        // With this platform tag, switches set to "0" hide the question icon and the second title
        // bar.
        info(new JSONObject().put("platform_tag", "07073sy").put("title_switch", "0").put("kefu_switch", "0").put("login_url", URL));
        LoginWebActivity page = login();
        assertEquals(View.GONE, view(page, "id_iv_question").getVisibility());
        assertEquals(View.GONE, view(page, "fl_title_2").getVisibility());
    }

    /**
     * Finds the float button as the overlay-type window among those the shadow window manager
     * holds, or null when none is added.
     */
    private View floatButton() {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void floatFollowsLoginPermissionAndGame() {
        // Without overlay permission, a type 0 login success first shows a dialog; confirming it
        // asks for the permission for a result, and a refusal ends in a toast.
        ShadowSettings.setCanDrawOverlays(false);
        LoginWebActivity.start(game, URL, 0, null, null);
        LoginWebActivity page = Host.openPage(game);
        Host.script(page).loginSuccess("player1", "t", 0, "", "r");
        confirm();
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(page).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // With permission granted, login success adds a visible float and sets the show flag.
        ShadowSettings.setCanDrawOverlays(true);
        LoginWebActivity.start(game, URL, 0, null, null);
        Host.script(Host.openPage(game)).loginSuccess("player1", "t", 0, "", "r");
        View button = floatButton();
        assertTrue(button.isShown() && SDKModel.getInstance().isIsShowFloat());
        // onStop hides the float and onResume shows it again; clicking it opens the user-centre
        // URL.
        plugin.onStop(game);
        assertEquals(View.GONE, button.getVisibility());
        plugin.onResume(game);
        button.performClick();
        assertEquals("http://h/user", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        // onDestroy removes the window, and onResume adds it back while the flag is true.
        plugin.onDestroy(game);
        assertNull(floatButton());
        plugin.onResume(game);
        assertNotNull(floatButton());
        // Once the flag is false, onResume removes the float instead.
        SDKModel.getInstance().setIsShowFloat(false);
        plugin.onResume(game);
        assertNull(floatButton());
    }
}
