/*
 * Base class a channel adapter extends: the game sets a result listener, forwards lifecycle calls,
 * and calls login, pay and exit, which subclasses implement. A subclass verifies a channel login
 * by posting a form to the union server through tokenVerify. It turns the answer into a UserInfo
 * with createUsdkUserInfo and reports through the notify methods, which drop the report when no
 * listener is set. onCreate adds to the activities list and onDestroy removes from it, so
 * finishAllActivitys can close every screen still open. Toast, restart and process-kill helpers
 * serve the exit paths.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.OnSdkResultListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The union SDK's side of a channel plugin. The settings in the assets hold the channel's appid
 * and appkey and the union server's verify_url.
 */
public abstract class AbsSdkPlugin {

	/**
	 * A JSON asset, read again on every getSDKParams call.
	 */
	private static final String SETTINGS_FILE = "usdk_config.json";

	protected Context mContext;
	private OnSdkResultListener sdkResultListener;
	private UserInfo currentUser;
	/**
	 * Holds activities that onCreate has seen and onDestroy has not, in creation order; an
	 * activity passed twice appears twice, and remove drops only its first entry.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public AbsSdkPlugin(Context context) {
		this.mContext = context;
	}

	public void setSdkResultListener(OnSdkResultListener listener) {
		this.sdkResultListener = listener;
	}

	public abstract void onApplicationCreate(Application application);

	/**
	 * An override must call super, or its activity is never finished by finishAllActivitys.
	 */
	public void onCreate(Activity activity) {
		activities.add(activity);
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		activities.remove(activity);
	}

	public void onEnterGame(RoleInfo roleInfo) {
	}

	public void onRoleInfoChange(RoleInfo roleInfo) {
	}

	public abstract void login(Activity activity);

	public abstract void pay(Activity activity, PayInfo payInfo);

	public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

	/**
	 * Returns the whole settings file as text, or null when the asset is missing or unreadable;
	 * tokenVerify then cannot read verify_url and throws.
	 */
	protected String getSDKParams() {
		try (InputStream in = mContext.getAssets().open(SETTINGS_FILE)) {
			return readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A random UUID is appended, so two calls with the same name differ, for example "player1_"
	 * followed by 36 UUID characters.
	 */
	protected String createUniqueKey(String username) {
		return username + "_" + UUID.randomUUID();
	}

	/**
	 * Asks the union server on the caller's thread; no answer or a bad one throws.
	 */
	protected TokenVerifyResponse tokenVerify(Activity activity, String checkOrderId, Hashtable<String, Object> params) throws IOException, JSONException {
		// The form always begins with orderid, and the params follow in Hashtable order, which is
		// unspecified. Keys go in unencoded, so they must already be form-safe; values are
		// URL-encoded, so an id of "a b" is sent as orderid=a+b.
		StringBuilder form = new StringBuilder("orderid=").append(URLEncoder.encode(checkOrderId, "UTF-8"));
		for (Map.Entry<String, Object> param : params.entrySet()) {
			form.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		// setDoOutput below turns the request into a POST carrying the form as its body.
		HttpURLConnection connection = (HttpURLConnection) new URL(new JSONObject(getSDKParams()).getString("verify_url")).openConnection();
		// The 10 s limits apply to connecting and to each read separately, not to the whole
		// exchange.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		// getInputStream throws IOException for HTTP status 400 and above, so such answers never
		// reach TokenVerifyResponse; a body that is not JSON throws JSONException.
		try (InputStream in = connection.getInputStream()) {
			return new TokenVerifyResponse(new JSONObject(readAll(in)));
		}
	}

	/**
	 * Throws JSONException when data, uid or username is missing, so call it only after isSuccess
	 * returns true.
	 */
	protected UserInfo createUsdkUserInfo(TokenVerifyResponse response) throws JSONException {
		JSONObject user = response.getUserData();
		return new UserInfo(user.getString("uid"), user.getString("username"));
	}

	protected void setCurrentUser(UserInfo userInfo) {
		this.currentUser = userInfo;
	}

	/**
	 * Every notify method calls the listener on the caller's thread and silently drops the report
	 * if none is set, so set the listener before login or pay.
	 */
	protected void notifyLoginSuccess(UserInfo userInfo) {
		if (sdkResultListener != null) {
			sdkResultListener.onLoginSuccess(userInfo);
		}
	}

	protected void notifyLoginFailed(String message) {
		if (sdkResultListener != null) {
			sdkResultListener.onLoginFailed(message);
		}
	}

	protected void notifyPaySuccess() {
		if (sdkResultListener != null) {
			sdkResultListener.onPaySuccess();
		}
	}

	protected void notifyPayFailed(String message) {
		if (sdkResultListener != null) {
			sdkResultListener.onPayFailed(message);
		}
	}

	protected void notifyPayCancel() {
		if (sdkResultListener != null) {
			sdkResultListener.onPayCancel();
		}
	}

	/**
	 * The toast is built on the main looper, so this can be called from background threads such as
	 * the one running tokenVerify.
	 */
	protected void showMsg(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns one of the Configuration.ORIENTATION_ constants for the context's current
	 * configuration.
	 */
	protected int getOrientation() {
		return mContext.getResources().getConfiguration().orientation;
	}

	/**
	 * finish() only requests the end; each entry leaves the list later, when onDestroy is called
	 * for it.
	 */
	protected void finishAllActivitys() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * Ends this app's own process at once, and nothing after the call runs, so finish screens and
	 * send reports first.
	 */
	protected void killProcess() {
		Process.killProcess(Process.myPid());
	}

	/**
	 * getLaunchIntentForPackage returns null for a package without a launcher activity, and
	 * addFlags would then throw. NEW_TASK with CLEAR_TASK starts the launcher screen in a fresh
	 * task, and the kill that follows ends the current process, so none of its memory state
	 * carries over.
	 */
	protected void restartApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		killProcess();
	}

	/**
	 * "\\A" matches only at the start of input, so the first token is the whole stream; an empty
	 * stream gives "" instead of throwing.
	 */
	private static String readAll(InputStream in) {
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/**
	 * The union server's answer: code 0 is success, msg says why not, data is the user.
	 */
	public static class TokenVerifyResponse {

		private final JSONObject answer;

		public TokenVerifyResponse(JSONObject answer) {
			this.answer = answer;
		}

		/**
		 * Only code 0, or the numeric string "0", counts as success; a missing or non-numeric code
		 * becomes -1 and means failure.
		 */
		public boolean isSuccess() {
			return answer.optInt("code", -1) == 0;
		}

		/**
		 * Returns "" when msg is missing.
		 */
		public String getRespMsg() {
			return answer.optString("msg");
		}

		public JSONObject getUserData() throws JSONException {
			return answer.getJSONObject("data");
		}
	}
}
