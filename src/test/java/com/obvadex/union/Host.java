/*
 * Turns every SDK result callback into one line of text in a queue, and gives tests helpers that
 * keep Robolectric's main looper running until a condition holds. next() and startServers() both
 * wait through waitUntil, which idles the main looper and then sleeps 5 ms on each turn, so
 * callbacks posted to that looper can run while a test waits. startServers launches a Python
 * script at most once per JVM and waits until port 18461 accepts a connection. The page helpers
 * turn the activity the game last started into a set-up LoginWebActivity, then reach its WebView
 * and the JavaScript interface registered under "quavizoSdk".
 */
package com.obvadex.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.obvadex.union.api.OnSdkResultListener;
import com.obvadex.union.api.UserInfo;
import com.quavizo.sdk.ui.JavaScriptinterface;
import com.quavizo.sdk.ui.LoginWebActivity;
import com.quavizo.sdk.utils.ResourceUtil;

import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The game's side for the tests and the example: its listener, the stand-in servers, the main
 * looper, and the script of the channel's pages.
 */
public class Host implements OnSdkResultListener {

	/**
	 * Tests read results in arrival order as plain strings such as "pay failed declined"; the
	 * queue is unbounded, so add never blocks a callback.
	 */
	public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	public void onLoginSuccess(UserInfo user) {
		events.add("login success " + user.getUserName() + " " + user.getUserId());
	}

	public void onLoginFailed(String message) {
		events.add("login failed " + message);
	}

	public void onPaySuccess() {
		events.add("pay success");
	}

	public void onPayFailed(String message) {
		events.add("pay failed " + message);
	}

	public void onPayCancel() {
		events.add("pay cancel");
	}

	/**
	 * Keeps pumping the main looper until an event exists, then removes the oldest one; if none
	 * arrives within ten seconds it throws AssertionError instead of returning null.
	 */
	public String next() {
		waitUntil(() -> !events.isEmpty());
		return events.poll();
	}

	/** Starts stubs/servers.py, unless its port answers, for as long as the JVM runs. */
	public static synchronized void startServers() throws Exception {
		if (!answers()) {
			Process servers = new ProcessBuilder("python3", "stubs/servers.py").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// The hook destroys the child process when the JVM exits, so one launch serves every
			// test class in the run; synchronized keeps two callers from starting it twice.
			Runtime.getRuntime().addShutdownHook(new Thread(servers::destroy));
			waitUntil(Host::answers);
		}
	}

	private static boolean answers() {
		// A completed TCP connect is the only readiness check; any exception, such as a refused
		// connection, counts as not ready.
		try (Socket union = new Socket("127.0.0.1", 18461)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until done, for ten seconds at most. */
	public static void waitUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs every task already queued on the paused main looper; without this, callbacks
			// posted there would never run and the condition could never turn true.
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(5000000);
		}
	}

	public static LoginWebActivity openPage(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call needs a fresh start
		// by the game and fails if there is none.
		return Robolectric.buildActivity(LoginWebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	public static WebView web(Activity page) {
		return page.findViewById(ResourceUtil.getIdentifier(page, "id", "cy_wv_load_page"));
	}

	public static JavaScriptinterface script(LoginWebActivity page) {
		return (JavaScriptinterface) shadowOf(web(page)).getJavascriptInterface("quavizoSdk");
	}
}
