/*
 * Two-outcome callback for SDK initialization, with a string error code and message.
 */
package com.melrarel.korea.platform.android;

/**
 * Answers MelrarelSDK.initialize.
 */
public interface CallBack {
	public void initSuccess();

	public void initFail(String errorCode, String errorMsg);
}
