/*
 * Read-only view over the data object from the init answer. Every getter uses optString, so a
 * missing key gives "" instead of throwing.
 */
package com.quavizo.sdk.model;

import org.json.JSONObject;

/**
 * What the channel's SDK server answers to init for this game.
 */
public class SDKInfo {

    private final JSONObject data;

    /**
     * data must not be null; init builds this only after checking that optJSONObject("data") is
     * non-null.
     */
    public SDKInfo(JSONObject data) {
        this.data = data;
    }

    public String getGameId() {
        return data.optString("gameid");
    }

    public String getPlatformTag() {
        return data.optString("platform_tag");
    }

    public String getLoginUrl() {
        return data.optString("login_url");
    }

    public String getPayUrl() {
        return data.optString("pay_url");
    }

    public String getUserCenterUrl() {
        return data.optString("user_center_url");
    }

    public String getAuthLoginUrl() {
        return data.optString("auth_login_url");
    }

    public String getTitleSwitch() {
        return data.optString("title_switch");
    }

    public String getKefuSwitch() {
        return data.optString("kefu_switch");
    }

    /**
     * optString returns a nested JSON array as its text, which is the form KefuAdapter parses.
     */
    public String getKefuInfo() {
        return data.optString("kefu_info");
    }
}
