/*
 * Pay results; success and failure carry the page's message text.
 */
package com.quavizo.sdk.callback;

public interface PayCallBack extends SDKCallBack {
    void onPaySuccess(String message);

    void onPayFailure(String message);

    void onPayCancel();
}
