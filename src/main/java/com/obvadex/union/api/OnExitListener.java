/*
 * Callback the game supplies to exit; its single method takes no arguments.
 */
package com.obvadex.union.api;

/**
 * The game hands this to exit; it is told when the channel SDK confirms the exit.
 */
public interface OnExitListener {
	void onSdkExit();
}
