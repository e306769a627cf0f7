/*
 * Immutable id and name pair, filled by AbsSdkPlugin.createUsdkUserInfo from the server's uid and
 * username.
 */
package com.obvadex.union.api;

/**
 * The user that the union server verified, as the game receives it.
 */
public class UserInfo {

	private final String userId;
	private final String userName;

	public UserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
