/*
 * Robolectric test that runs the whole flow the way a game would: init, login, entering the game,
 * pay and exit. Where a channel page would open, it takes that page and calls its script bridge
 * directly, then prints what host.next() returns. It stops early when init has not succeeded,
 * because the later steps depend on the stored SDK info.
 */
package com.obvadex.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.impl.EGameTianShengSDKPlugin;
import com.quavizo.sdk.model.SDKModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start (./start): a game's part; where the game waits on a channel page, it plays the page's script.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	private static void print(String line) {
		System.out.println("[game] " + line);
	}

	@Test
	public void play() {
		// With overlay permission granted, loginSuccess builds the float at once instead of
		// opening the permission dialog.
		ShadowSettings.setCanDrawOverlays(true);
		Activity game = Robolectric.setupActivity(Activity.class);
		EGameTianShengSDKPlugin plugin = new EGameTianShengSDKPlugin(game);
		Host host = new Host();
		plugin.setSdkResultListener(host);
		plugin.onCreate(game);
		// The init result is read only after this wait, because init reports asynchronously.
		Host.waitUntil(() -> !ShadowLog.getLogsForTag("egsdk").isEmpty());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("egsdk")) {
			print("init: " + item.msg);
		}
		// Without stored SDK info, login would throw on the null info, so the run stops here.
		if (!SDKModel.getInstance().isInit()) {
			return;
		}
		plugin.login(game);
		// Calls loginSuccess the way the login page's script would, with a sample name and token.
		Host.script(Host.openPage(game)).loginSuccess("player1", "a7d9c3e1f05b", 0, "", "example");
		print(host.next());
		plugin.onEnterGame(new RoleInfo("s1", "Server 1", "1001", "Hero", "12"));
		plugin.pay(game, new PayInfo("{\"amount\":\"6\",\"product_name\":\"60 gems\",\"out_trade_no\":\"ORDER-1\",\"extendsinfo\":\"\"}"));
		// peek reads the pay page's start intent and leaves it in the queue.
		print("pay page: " + shadowOf(game).peekNextStartedActivity().getStringExtra("url"));
		// Reports a successful payment the way the pay page would.
		Host.script(Host.openPage(game)).payResult(true, "paid");
		print(host.next());
		plugin.onResume(game);
		plugin.onStop(game);
		plugin.exit(game, null, () -> print("exit: onSdkExit"));
		// Picks the newest dialog and clicks its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted main-thread work, so the exit's follow-up steps have run before the
		// final check.
		shadowOf(game.getMainLooper()).idle();
		// Under Robolectric the kill is only recorded, which is why the test can still check
		// whether it happened.
		print("exit: game finishing " + game.isFinishing() + ", process killed " + ShadowProcess.wasKilled(Process.myPid()));
	}
}
