/*
 * Login results, passed on from the page's script by JavaScriptinterface.loginSuccess.
 */
package com.quavizo.sdk.callback;

public interface LoginCallBack extends SDKCallBack {
    void onLoginSuccess(String username, String token, int type, String extra, String random);

    void onLoginFailure(String message);

    void onLoginCancel();
}
