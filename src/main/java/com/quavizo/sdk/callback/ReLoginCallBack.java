/*
 * Registered on TsGameSDKApi; it runs after a page asks for a re-login.
 */
package com.quavizo.sdk.callback;

public interface ReLoginCallBack {
    void onReLogin();
}
