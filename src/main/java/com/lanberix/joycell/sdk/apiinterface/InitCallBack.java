/*
 * Two outcomes of init: success, or failure with a string code and message, such as "-1".
 */
package com.lanberix.joycell.sdk.apiinterface;

/**
 * Answers FunCellPlatformSdkApi.init.
 */
public interface InitCallBack {
	public void initSuccess();

	public void initFail(String errorCode, String errorMsg);
}
