/*
 * Two outcomes of a Google login: success with a token, or failure with an int code and a message.
 */
package com.lanberix.joycell.sdk.apiinterface;

/**
 * Answers GoogleGame.loginGoogle: the token, or a FunErrorCode with a message.
 */
public interface GoogleLoginCallBack {
	public void loginSuccess(String token);

	public void loginFail(int errorCode, String errorMsg);
}
