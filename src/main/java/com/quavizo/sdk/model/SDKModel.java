/*
 * Process-wide singleton, created eagerly. Init stores the SDK info on the main thread; login, pay
 * and the float read it afterward, so they depend on a successful init.
 */
package com.quavizo.sdk.model;

/**
 * The channel SDK's state: the SDK info from init, and whether the float is wanted.
 */
public class SDKModel {

    private static final SDKModel instance = new SDKModel();

    private SDKInfo sdkInfo;
    private boolean isShowFloat;

    public static SDKModel getInstance() {
        return instance;
    }

    /**
     * Init counts as done exactly when the info is set; a failed init leaves it null.
     */
    public boolean isInit() {
        return sdkInfo != null;
    }

    public SDKInfo getSDKInfo() {
        return sdkInfo;
    }

    public void setSDKInfo(SDKInfo sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public String getSdkPlatformTag() {
        return sdkInfo == null ? null : sdkInfo.getPlatformTag();
    }

    public boolean isIsShowFloat() {
        return isShowFloat;
    }

    public void setIsShowFloat(boolean isShowFloat) {
        this.isShowFloat = isShowFloat;
    }
}
