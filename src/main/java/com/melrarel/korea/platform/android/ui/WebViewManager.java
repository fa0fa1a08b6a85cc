/*
 * Exposes only show and dismiss, so callers obtain the web view dialog through Factory without
 * depending on its dialog class.
 */
package com.melrarel.korea.platform.android.ui;

import android.content.Context;

/**
 * The web view dialog under a second name: Factory.create gives a WebViewManagerImpl, which is
 * DefaultWebViewDialog.
 */
public interface WebViewManager {
	public void show();

	public void dismiss();

	public class Factory {
		public static WebViewManager create(Context context, String url) {
			return new WebViewManagerImpl(context, url);
		}
	}
}
