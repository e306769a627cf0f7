/*
 * Mutable order fields that TsGameSDKApi.pay copies one by one into the pay page's query.
 */
package com.quavizo.sdk.model;

/**
 * An order as the pay page receives it.
 */
public class PayParams {
    public String extendsinfo;
    public String username;
    public String token;
    public String role_id;
    public String role_name;
    public String product_name;
    public String servername;
    public String out_trade_no;
    public int serverid;
    /**
     * A float, so String.valueOf turns 6 into "6.0" in the query.
     */
    public float amount;
}
