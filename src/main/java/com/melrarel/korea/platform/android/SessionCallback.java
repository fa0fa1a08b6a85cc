/*
 * Four-outcome callback interface; only success and failure carry data, the session and device ids
 * or a numeric code with a message.
 */
package com.melrarel.korea.platform.android;

/**
 * Tells the channel of the session: a login with its session id and device id, a logout, a failed
 * login, or a cancelled one.
 */
public interface SessionCallback {
	public void onSessionSuccess(String sessionId, String deviceId);

	public void onSessionLogout();

	public void onFailure(int errorCode, String errorMsg);

	public void onSessionCancel();
}
