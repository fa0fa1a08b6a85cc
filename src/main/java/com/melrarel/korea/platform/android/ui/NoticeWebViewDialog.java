/*
 * Reads the notice from NoticeMode's holder in onCreate and picks a view by its mode. For image,
 * the content is the image URL: HttpUtils.getImage fetches it, and the ImageView receives the
 * bitmap when it arrives. Any other mode, including null, shows a WebView. A notice must already
 * be stored before the dialog is shown.
 */
package com.melrarel.korea.platform.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melrarel.korea.platform.android.http.FuncellImageResponseCallback;
import com.melrarel.korea.platform.android.http.HttpUtils;
import com.melrarel.korea.platform.android.mode.NoticeMode;

/**
 * Shows the stored pop notice: an image for mode image, otherwise a web view with the content as
 * HTML, or the link when the content is empty. A tap outside closes it.
 */
public class NoticeWebViewDialog extends AbstractDialog {
	private static final String TAG = "NoticeWebViewDialog";

	/**
	 * Mode strings compared with the notice's mode; only image changes the layout.
	 */
	public enum ModeType {
		image("image"), web("web");

		private final String name;

		private ModeType(String s) {
			name = s;
		}

		/**
		 * Null-safe. A null name is never equal.
		 */
		public boolean equalsName(String otherName) {
			return (otherName == null) ? false : name.equals(otherName);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public NoticeWebViewDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);

		NoticeMode notice = NoticeMode.getInstance().getNotice();
		if (ModeType.image.equalsName(notice.getMode())) {
			final ImageView imageView = new ImageView(getContext());
			// Lets the view resize to keep the image's aspect ratio.
			imageView.setAdjustViewBounds(true);
			setContentView(imageView);
			// The current time in milliseconds serves as the log tag for this fetch. The callback
			// runs on the main thread, so it may touch the ImageView directly.
			HttpUtils.getInstance(getContext()).getImage(String.valueOf(System.currentTimeMillis()), notice.getContent(), new FuncellImageResponseCallback() {
				@Override
				public void onResponse(Bitmap response) {
					imageView.setImageBitmap(response);
				}

				@Override
				public void onErrorResponse(String error) {
					// A failed fetch leaves the image view empty; the dialog stays until the user
					// taps outside it.
					Log.w(TAG, "notice image: " + error);
				}
			});
		} else {
			WebView webView = new WebView(getContext());
			webView.getSettings().setJavaScriptEnabled(true);
			setContentView(webView);
			// TextUtils.isEmpty treats null and "" alike, so either falls back to loading the
			// link.
			if (!TextUtils.isEmpty(notice.getContent())) {
				// With a null base URL, relative links in the HTML have no page address to resolve
				// against.
				webView.loadDataWithBaseURL(null, notice.getContent(), "text/html", "UTF-8", null);
			} else {
				webView.loadUrl(notice.getLink());
			}
		}
	}
}
