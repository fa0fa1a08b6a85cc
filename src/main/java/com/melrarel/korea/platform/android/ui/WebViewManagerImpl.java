/*
 * Dialog's own show and dismiss satisfy the interface, so this class only passes its arguments on.
 */
package com.melrarel.korea.platform.android.ui;

import android.content.Context;

/**
 * The same dialog as DefaultWebViewDialog, reached through WebViewManager.Factory.
 */
public class WebViewManagerImpl extends DefaultWebViewDialog implements WebViewManager {
	public WebViewManagerImpl(Context context, String url) {
		super(context, url);
	}
}
