/*
 * Receives the outcome of HttpUtils.get or post: the UTF-8 body, or the text of the failure.
 */
package com.melrarel.korea.platform.android.http;

/**
 * Answer of a text request, called on the main thread.
 */
public interface FuncellResponseCallback {
	public void onResponse(String response);

	public void onErrorResponse(String error);
}
