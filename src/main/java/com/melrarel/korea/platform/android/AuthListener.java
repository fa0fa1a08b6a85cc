/*
 * Callback interface with one method per login outcome, each receiving that outcome's data from
 * whatever flow performs the login.
 */
package com.melrarel.korea.platform.android;

/**
 * Hears the outcome of a login: the access token and fid on success, a failure with its numeric
 * code, code text and message, a user cancel, or a logout.
 */
public interface AuthListener {
	public void onSuccess(String token, String fid);

	public void onFailure(int errorCode, String errorCodeMsg, String errorMsg);

	public void onCancel();

	public void onLogout();
}
