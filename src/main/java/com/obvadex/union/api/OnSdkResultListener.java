/*
 * Receives the plugin's login and pay outcomes for the game; a payment ends in exactly one of
 * three ways.
 */
package com.obvadex.union.api;

/**
 * The game's listener for what the plugin reports. Each method runs on the thread that the plugin
 * reports from, which for login is the token verification thread.
 */
public interface OnSdkResultListener {
	void onLoginSuccess(UserInfo userInfo);

	void onLoginFailed(String message);

	void onPaySuccess();

	void onPayFailed(String message);

	void onPayCancel();
}
