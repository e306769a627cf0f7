/*
 * Init outcomes, always delivered on the main thread; a warning is only ever followed by success.
 */
package com.quavizo.sdk.callback;

public interface InitCallBack {
    void onInitSuccess();

    void onInitFailure(String message);

    void onInitWarning(String message);
}
