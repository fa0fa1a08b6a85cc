/*
 * Gives the funcell API its own HttpUtils that hands every post to the melrarel HttpUtils
 * singleton. The callback interface extends the melrarel one, so the same object can be passed
 * straight through.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Context;

import java.util.Map;

/**
 * The funcell name of the project's one request code: post hands on to the melrarel HttpUtils,
 * so the answer also arrives on the main thread.
 */
public class HttpUtils {

	public interface FuncellResponseCallback extends com.melrarel.korea.platform.android.http.FuncellResponseCallback {
	}

	/**
	 * Created by the first getInstance; later calls ignore their context and return this one.
	 */
	private static HttpUtils mInstance = null;

	private final com.melrarel.korea.platform.android.http.HttpUtils mHttp;

	private HttpUtils(Context context) {
		mHttp = com.melrarel.korea.platform.android.http.HttpUtils.getInstance(context);
	}

	/**
	 * synchronized so two first callers cannot build two instances.
	 */
	public static synchronized HttpUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpUtils(context);
		}
		return mInstance;
	}

	public void post(String tag, String url, Map<String, String> params, FuncellResponseCallback callback) {
		mHttp.post(tag, url, params, callback);
	}
}
