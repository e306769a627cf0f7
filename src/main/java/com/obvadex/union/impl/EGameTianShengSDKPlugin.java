/*
 * Connects the plugin interface from AbsSdkPlugin to TsGameSDKApi. onCreate or login starts
 * initialization with the appid and appkey from the getSDKParams JSON, and a successful init leads
 * to the SDK login. The returned username and token are verified on a background thread before
 * notifyLoginSuccess or notifyLoginFailed is called. Role data from onEnterGame and
 * onRoleInfoChange is cached in fields that pay copies into PayParams with the stored username and
 * token. Activity lifecycle calls show, hide or destroy the SDK float window and forward stats
 * calls.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.InitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.callback.ReLoginCallBack;
import com.quavizo.sdk.model.PayParams;
import com.quavizo.sdk.model.SDKModel;
import com.quavizo.sdk.platform.TsGameSDKApi;
import com.quavizo.sdk.ui.FloatWindowManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class EGameTianShengSDKPlugin extends AbsSdkPlugin {

	private String appid;
	private String appkey;

	/**
	 * Set in onCreate before initSDK runs; while true, a successful init does not start login by
	 * itself.
	 */
	private boolean isOnCreated;
	/**
	 * Set only in onInitSuccess; login uses it to choose between logging in now and initializing
	 * first.
	 */
	private boolean isInited;

	/**
	 * Filled by onLoginSuccess and copied into PayParams by pay; null until a login succeeds.
	 */
	private String mUserName;
	private String mToken;
	/**
	 * Defaults that pay sends when no role info has been submitted yet.
	 */
	private String serverId = "1";
	private String roleLevel = "1";//角色等级
	private String roleId = "1";//角色id
	private String roleName = "角色1";//角色名
	private String serverName = "1";//服务器名

	public EGameTianShengSDKPlugin(Context context) {
		super(context);
	}

	@Override
	public void onApplicationCreate(Application application) {
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		this.isOnCreated = true;
		initSDK(activity);
	}

	@Override
	public void login(final Activity activity) {
		if (isInited) {
			doSDKLogin(activity);
		} else {
			initSDK(activity);
		}
	}

	public void initSDK(final Activity activity) {
		try {
			// getSDKParams must return JSON with string keys appid and appkey; a missing key
			// throws, the catch only prints it, and isInited stays false.
			String json = getSDKParams();
			JSONObject jsonObject = new JSONObject(json);
			appid = jsonObject.getString("appid");
			appkey = jsonObject.getString("appkey");

			TsGameSDKApi.getInstance().init(activity, appid, appkey, new InitCallBack() {
				@Override
				public void onInitSuccess() {
					isInited = true;
					Log.i("egsdk", "init Success");
					// 注册重新登录回调
					TsGameSDKApi.getInstance().registerReLoginCallBack(reLoginCallBack);
					// When init was started by login rather than onCreate, login continues here
					// without another call.
					if (!isOnCreated) {
						// 开始登陆
						doSDKLogin(activity);
					}
				}

				@Override
				public void onInitFailure(String message) {
					Log.i("egsdk", "init failure");
					Log.i("egsdk", "message:" + message);
				}

				@Override
				public void onInitWarning(String message) {
					Log.i("egsdk", "onInitWarning" + message);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 第二步，执行登录操作
	public void doSDKLogin(final Activity activity) {
		TsGameSDKApi.getInstance().login(activity, new LoginCallBack() {
			@Override
			public void onLoginSuccess(String username, String token, int type, String extra, String random) {
				Log.i("egsdk", "onLoginSuccess:" + username);
				mUserName = username;
				mToken = token;
				// The token is saved first, then checked away from the SDK callback.
				tokenCheck(activity, username, token);
			}

			@Override
			public void onLoginFailure(String message) {
				Log.i("egsdk", "onLoginFailure message:" + message);
				notifyLoginFailed(message);
			}

			@Override
			public void onLoginCancel() {
				notifyLoginFailed("onLoginCancel");
			}
		});
	}

	private void tokenCheck(final Activity activity, final String username, final String token) {
		// The notify methods are called from this new thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String checkOrderId = createUniqueKey(username);
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("username", username);
					params.put("token", token);
					TokenVerifyResponse response = tokenVerify(activity, checkOrderId, params);
					// A null response and a thrown exception both report the same failure text; a
					// response that is not a success also shows its message to the user.
					if (response != null) {
						if (response.isSuccess()) {//登录成功
							UserInfo currentUser = createUsdkUserInfo(response);
							setCurrentUser(currentUser);
							notifyLoginSuccess(currentUser);
						} else {
							showMsg(response.getRespMsg());
							notifyLoginFailed(response.getRespMsg());
						}
					} else {
						notifyLoginFailed("登录失败.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyLoginFailed("登录失败.");
				}
			}
		}).start();
	}

	@Override
	public void onEnterGame(RoleInfo roleInfo) {
		super.onEnterGame(roleInfo);
		onSubmitGameInfo(roleInfo);
	}

	@Override
	public void onRoleInfoChange(RoleInfo roleInfo) {
		super.onRoleInfoChange(roleInfo);
		onSubmitGameInfo(roleInfo);
	}

	public void onSubmitGameInfo(RoleInfo roleInfo) {
		try {
			// If getServerId throws, the earlier serverId is kept; an empty value is not filtered
			// as the fields below are.
			serverId = roleInfo.getServerId();
		} catch (Exception e) {
		}
		// Each empty field keeps its previous value, so a partial RoleInfo does not erase known
		// data.
		roleLevel = TextUtils.isEmpty(roleInfo.getRoleLevel()) ? roleLevel : roleInfo.getRoleLevel();
		roleId = TextUtils.isEmpty(roleInfo.getRoleId()) ? roleId : roleInfo.getRoleId();
		// Falls back from the new name to the stored name to roleId; for example, an empty new
		// name, an empty stored name and roleId "42" give "42".
		roleName = TextUtils.isEmpty(roleInfo.getRoleName()) ? (TextUtils.isEmpty(roleName) ? roleId : roleName) : roleInfo.getRoleName();
		serverName = TextUtils.isEmpty(roleInfo.getServerName()) ? (TextUtils.isEmpty(serverName) ? ("" + serverId) : serverName) : roleInfo.getServerName();
	}


	@Override
	public void pay(Activity activity, PayInfo payInfo) {
		// serverPayData must be JSON with string keys amount, product_name, out_trade_no and
		// extendsinfo; empty data returns without any notify call.
		String json = payInfo.getServerPayData();
		if (!TextUtils.isEmpty(json)) {

			try {
				//读取json
				JSONObject jsonObject = new JSONObject(json);
				String amount = jsonObject.getString("amount");
				String product_name = jsonObject.getString("product_name");
				String out_trade_no = jsonObject.getString("out_trade_no");
				String extendsinfo = jsonObject.getString("extendsinfo");

				PayParams params = new PayParams();
				params.extendsinfo = extendsinfo;//服务器传参
				params.username = mUserName;//用户名
				params.token = mToken;//用户token
				int serverIndex = 1;
				// The serverid must be an integer. For example, "s12" fails to parse, letters are
				// stripped to "12" and 12 is sent, while "abc" or "s0" becomes 1. Plain "0" parses
				// directly to 0. A remaining non-digit, as in "12-a", throws to the outer catch
				// and the payment fails.
				try {
					serverIndex = Integer.valueOf(serverId);
				} catch (Exception e) {
					// 去掉字母后再解析，无法得到有效数字时使用1
					String sid = serverId.replaceAll("[a-zA-Z]", "");

					if ("".equals(sid) || TextUtils.isEmpty(sid) || "0".equals(sid)) {
						sid = "1";
						serverIndex = Integer.valueOf(sid);
					} else {
						serverIndex = Integer.valueOf(sid);
					}
				}
				Log.i("egsdk", "serverid = " + serverIndex);
				params.serverid = serverIndex;//游戏分区的id，必须是整数
				// For example, "6.00" gives 6.0f; a non-numeric amount throws and is reported as a
				// payment failure.
				params.amount = Float.valueOf(amount);//游戏单价
				params.role_id = roleId;//游戏角色id
				params.role_name = roleName;//角色名字
				params.product_name = product_name;
				params.servername = serverName;//游戏分区名字
				params.out_trade_no = out_trade_no;

				//支付操作
				TsGameSDKApi.getInstance().pay(activity, params, new PayCallBack() {
					@Override
					public void onPaySuccess(String message) {
						Log.i("egsdk", "onPaySuccess message:" + message);
						notifyPaySuccess();
					}

					@Override
					public void onPayFailure(String message) {
						Log.i("egsdk", "onPayFailure message:" + message);
						notifyPayFailed(message);
					}

					@Override
					public void onPayCancel() {
						Log.i("egsdk", "onPayCancel");
						notifyPayCancel();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				notifyPayFailed("支付失败.");
			}

		}
	}

	//退出SDK操作
	@Override
	public void exit(final Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
		// Only onExit acts: it notifies the listener and then ends every activity and the process;
		// continue and cancel leave the game running.
		TsGameSDKApi.getInstance().exit(activity, getOrientation(), new ExitCallBack() {
			@Override
			public void onExit() {
				if (listener != null)
					listener.onSdkExit();
				finishAllActivitys();
				killProcess();
			}

			@Override
			public void onContinueGame() {
			}

			@Override
			public void onCancel() {
			}
		}, null);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// The float window is touched only after SDKModel reports init; isIsShowFloat chooses
		// between showing it and destroying it.
		if (SDKModel.getInstance().isInit()) {
			if (SDKModel.getInstance().isIsShowFloat()) {
				FloatWindowManager.getInstance(activity).createFloat();
				FloatWindowManager.getInstance(activity).showFloat();
			} else {
				FloatWindowManager.getInstance(activity).destroyFloat(activity);
			}
		}
		// Paired with onStatPause in onPause.
		TsGameSDKApi.getInstance().onStatResume(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		if (SDKModel.getInstance().isInit()) {
			// Hidden on stop and shown again by the next onResume.
			FloatWindowManager.getInstance(activity).hideFloat();
		}
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		TsGameSDKApi.getInstance().onStatPause(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		if (SDKModel.getInstance().isInit()) {
			FloatWindowManager.getInstance(activity).destroyFloat(activity);
		}
	}

	/**
	 * Registered in onInitSuccess; restarts the app with mContext when the SDK asks for a new
	 * login.
	 */
	ReLoginCallBack reLoginCallBack = new ReLoginCallBack() {
		@Override
		public void onReLogin() {

			Log.i("egsdk", "RELOGIN");
			restartApp(mContext);

		}
	};
}
