/*
 * The three ways the exit dialog can end: exit, continue, or cancel.
 */
package com.quavizo.sdk.callback;

public interface ExitCallBack extends SDKCallBack {
    void onExit();

    void onContinueGame();

    void onCancel();
}
