/*
 * Exercises EGameTianShengSDKPlugin end to end against the local servers: init, login with token
 * verification, pay, exit and relogin. Each plugin comes from plugin(params), which returns the
 * given JSON from getSDKParams when it is non-null, and every plugin reports to the Host, so
 * results arrive as text in host.events. create() counts as finished only once TsGameSDKApi holds
 * this plugin's reLoginCallBack, because init completes asynchronously. Login and pay outcomes are
 * injected by calling the page's JavaScript interface, as the loaded page would.
 */
package com.obvadex.union.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import com.obvadex.union.Host;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.quavizo.sdk.model.SDKModel;
import com.quavizo.sdk.platform.TsGameSDKApi;
import com.quavizo.sdk.ui.LoginWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EGameTianShengSDKPluginTest {

	/**
	 * The tests expect a login with this token to be verified as user id 900001.
	 */
	private static final String TOKEN = "a7d9c3e1f05b";
	/**
	 * The amount is a string, and the product name holds "&", so the pay test can check both
	 * numeric formatting and query encoding.
	 */
	private static final String ORDER = "{\"amount\":\"6\",\"product_name\":\"Gems & more\",\"out_trade_no\":\"T1\",\"extendsinfo\":\"x\"}";
	private final Host host = new Host();
	private Activity game;
	private EGameTianShengSDKPlugin plugin;

	@Before
	public void setUp() throws Exception {
		Host.startServers();
		ShadowSettings.setCanDrawOverlays(true);
		game = Robolectric.setupActivity(Activity.class);
		plugin = plugin(null);
	}

	private EGameTianShengSDKPlugin plugin(final String params) {
		EGameTianShengSDKPlugin plugin = new EGameTianShengSDKPlugin(game) {
			@Override
			protected String getSDKParams() {
				// A null params keeps the plugin's own configuration.
				return params == null ? super.getSDKParams() : params;
			}
		};
		plugin.setSdkResultListener(host);
		return plugin;
	}

	private void create() {
		plugin.onCreate(game);
		// Waiting on this registration keeps later calls from racing the asynchronous init.
		Host.waitUntil(() -> TsGameSDKApi.getInstance().getReLoginCallBack() == plugin.reLoginCallBack);
	}

	private void loginAs(String token) {
		plugin.login(game);
		// Consumes the login page the plugin just started and reports success from it with the
		// given token.
		Host.script(Host.openPage(game)).loginSuccess("player1", token, 0, "", "r");
	}

	@Test
	public void createInitsWithoutLoginAndBadParamsDoNothing() throws Exception {
		create();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("3001 http://127.0.0.1:18460/h5/pay", SDKModel.getInstance().getSDKInfo().getGameId() + " " + SDKModel.getInstance().getSDKInfo().getPayUrl());
		// Clears the registration made by create() before the plugins with bad params run.
		TsGameSDKApi.getInstance().registerReLoginCallBack(null);
		// These params have no appkey; the final assertNull shows this login opens no page.
		plugin("{\"appid\":\"10086\"}").login(game);
		plugin("{\"appid\":\"10086\",\"appkey\":\"wrong\"}").onCreate(game);
		// The egsdk log list is cumulative for the whole test, so the waits target totals (3, then
		// 5), and the wrong-appkey message is expected at index 2.
		Host.waitUntil(() -> ShadowLog.getLogsForTag("egsdk").size() == 3);
		plugin("{\"appid\":\"10087\",\"appkey\":\"0b1c2d3e4f\"}").onCreate(game);
		Host.waitUntil(() -> ShadowLog.getLogsForTag("egsdk").size() == 5);
		assertEquals("message:wrong appkey", ShadowLog.getLogsForTag("egsdk").get(2).msg);
		// Appid 10087 logs a version warning but still initialises, as the game id changing to
		// 3002 shows.
		assertEquals("onInitWarningSDK version is outdated", ShadowLog.getLogsForTag("egsdk").get(3).msg);
		assertEquals("3002", SDKModel.getInstance().getSDKInfo().getGameId());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void loginBeforeInitInitsThenVerifiesUser() {
		// No onCreate has run, so login must init first; the page intent therefore appears only
		// after waiting.
		plugin.login(game);
		Host.waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent page = shadowOf(game).peekNextStartedActivity();
		assertEquals("http://127.0.0.1:18460/h5/login", page.getStringExtra("url"));
		// kefuInfo carries the FAQ text delivered with the init data.
		assertTrue(page.getStringExtra("kefuInfo").contains("How do I pay?"));
		Host.script(Host.openPage(game)).loginSuccess("player1", TOKEN, 0, "", "r");
		// 900001 is not among loginSuccess's arguments, so it comes from the verification reply.
		assertEquals("login success player1 900001", host.next());
	}

	@Test
	public void refusedUnreachableOrCancelledLoginFails() {
		create();
		// The server rejects this token, which shows up both as a failure event and as a toast.
		loginAs("stolen");
		assertEquals("login failed token invalid", host.next());
		Host.waitUntil(() -> "token invalid".equals(ShadowToast.getTextOfLatestToast()));
		// verify_url names a port the servers do not open, so verification cannot connect and the
		// plugin reports its generic failure text.
		plugin = plugin("{\"appid\":\"10086\",\"appkey\":\"5f244775d558f907\",\"verify_url\":\"http://127.0.0.1:9/verify\"}");
		create();
		loginAs(TOKEN);
		assertEquals("login failed 登录失败.", host.next());
	}

	@Test
	public void payCarriesRoleAndReportsEachResult() {
		create();
		plugin.onEnterGame(new RoleInfo("s12", "Twelve", "r9", "Hero", "30"));
		// Blank name and role fields here must not replace the earlier ones, since the pay URL
		// below still expects Twelve, r9 and Hero.
		plugin.onRoleInfoChange(new RoleInfo("s12", "", "", "", "31"));
		plugin.pay(game, new PayInfo(ORDER));
		Uri url = Uri.parse(shadowOf(game).peekNextStartedActivity().getStringExtra("url"));
		// Each value is compared after query decoding, so "Gems & more" must have been encoded,
		// "s12" must arrive as 12, and the amount "6" as 6.0.
		for (String field : new String[]{"serverid=12", "servername=Twelve", "role_id=r9", "role_name=Hero", "product_name=Gems & more", "amount=6.0"}) {
			assertEquals(field, field.split("=")[1], url.getQueryParameter(field.split("=")[0]));
		}
		// Every pay starts a new page, and each must be opened before reporting its result.
		Host.script(Host.openPage(game)).payResult(true, "ok");
		assertEquals("pay success", host.next());
		plugin.pay(game, new PayInfo(ORDER));
		Host.script(Host.openPage(game)).payResult(false, "declined");
		assertEquals("pay failed declined", host.next());
	}

	@Test
	public void badPayDataFailsAndEmptyDoesNothing() {
		// A non-numeric amount fails at once with the generic text, before any page is started, as
		// the closing assertNull shows.
		plugin.pay(game, new PayInfo("{\"amount\":\"six\",\"product_name\":\"p\",\"out_trade_no\":\"T2\",\"extendsinfo\":\"\"}"));
		assertEquals("pay failed 支付失败.", host.next());
		plugin.pay(game, new PayInfo(""));
		// Empty pay data reports nothing at all.
		assertTrue(host.events.isEmpty());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void exitOnlyOnConfirmationFinishesAndKills() {
		// An array so the lambda can set the flag.
		final boolean[] exited = {false};
		create();
		// Negative comes first; the assertFalse at the start of the next turn proves that it
		// exited, finished and killed nothing.
		for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			assertFalse(exited[0] || game.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
			plugin.exit(game, null, () -> exited[0] = true);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			// Idling lets work posted by the click handler run before checking.
			shadowOf(game.getMainLooper()).idle();
		}
		assertTrue(exited[0] && game.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void reloginFromUserCentreRestartsApp() {
		create();
		// Registers a launcher entry for the game package so the restart can resolve a launch
		// intent; "Game" is the class name the assertion expects.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = game.getPackageName();
		launcher.activityInfo.name = "Game";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.getPackageName()), launcher);
		// Opens the user-centre page directly with type 2; reLogin from it must start the launcher
		// activity and kill the process.
		LoginWebActivity.start(game, "http://127.0.0.1:18460/h5/user", 2, null, null);
		Host.script(Host.openPage(game)).reLogin();
		assertEquals("Game", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
