/*
 * Hosts a full-screen WebView that loads the given URL and intercepts every navigation. Links
 * under Urls.URL_HEAD are split into an action and a decoded message for the HWWebViewCallback.
 * All other links load inside the same view. The callback must be set before such a link is tapped
 * to receive it.
 */
package com.melrarel.korea.platform.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanberix.joycell.sdk.ui.HWWebViewCallback;
import com.melrarel.korea.platform.android.net.Urls;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A dialog showing one web page. A link "funcell://ACTION?message" (Urls.URL_HEAD) is not loaded:
 * it calls the callback with ACTION and the URL-decoded message. Other links load in the view.
 */
public class DefaultWebViewDialog extends AbstractDialog {
	private static final String TAG = "DefaultWebViewDialog";

	private String mUrl;
	private HWWebViewCallback mCallback;

	public DefaultWebViewDialog(Context context, String url) {
		super(context);
		mUrl = url;
	}

	public void setOnWebViewCallBack(HWWebViewCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(Urls.URL_HEAD)) {
					String rest = url.substring(Urls.URL_HEAD.length());
					int index = rest.indexOf('?');
					String action = index < 0 ? rest : rest.substring(0, index);
					String message = index < 0 ? "" : rest.substring(index + 1);
					try {
						// If decoding throws, the message keeps its encoded form.
						message = URLDecoder.decode(message, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.w(TAG, "action:" + action);
					// A page opened without a callback (problemFeedbackByUrl) ignores the link.
					if (mCallback != null) {
						mCallback.callBack(action, message);
					}
					// Returning true stops the WebView from trying to navigate to the scheme link
					// itself.
					return true;
				}
				// Loading here keeps ordinary links inside the dialog's view.
				view.loadUrl(url);
				return true;
			}
		});
		setContentView(webView);
		// Set after setContentView so the window fills the screen instead of wrapping the web
		// view.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.loadUrl(mUrl);
	}
}
