/*
 * Immutable holder that keeps the server's order JSON as one string and never parses it.
 */
package com.obvadex.union.api;

/**
 * The order from the game's server: JSON with amount, product_name, out_trade_no, extendsinfo.
 */
public class PayInfo {

	private final String serverPayData;

	public PayInfo(String serverPayData) {
		this.serverPayData = serverPayData;
	}

	public String getServerPayData() {
		return serverPayData;
	}
}
