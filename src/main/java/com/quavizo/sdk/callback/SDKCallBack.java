package com.quavizo.sdk.callback;

/**
 * The common type of the callbacks that a web page screen reports to.
 */
public interface SDKCallBack {
}
