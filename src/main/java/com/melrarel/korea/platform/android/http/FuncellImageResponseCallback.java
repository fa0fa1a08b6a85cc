/*
 * Receives the outcome of HttpUtils.getImage: the decoded bitmap, or the text of the failure.
 */
package com.melrarel.korea.platform.android.http;

import android.graphics.Bitmap;

/**
 * Answer of an image request, called on the main thread.
 */
public interface FuncellImageResponseCallback {
	public void onResponse(Bitmap response);

	public void onErrorResponse(String error);
}
