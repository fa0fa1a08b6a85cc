/*
 * Owns one lazily created ImageView inside the activity's content FrameLayout. show builds and
 * attaches it on first use. hide only changes its visibility. destroy detaches it, so the next
 * show builds a new one. All calls touch views and so belong on the UI thread.
 */
package com.melrarel.korea.platform.android.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanberix.joycell.sdk.util.RUtils;
import com.melrarel.korea.platform.android.net.MelrarelClient;

/**
 * A small floating button at the top-left of the game's content frame. A tap opens the user
 * center.
 */
public class FloatView {
	private static final int SIZE_DP = 48;

	private Activity mActivity;
	private ImageView mView;

	public FloatView(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Adds the button to android.R.id.content on the first call, then makes it visible.
	 */
	public void show() {
		if (mView == null) {
			mView = new ImageView(mActivity);
			mView.setBackgroundResource(RUtils.drawable(mActivity, "float_view"));
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MelrarelClient.getInstance().userCenter(mActivity);
				}
			});
			// Converts 48 dp to pixels; for example, density 2.0 gives 96 px, and the cast drops
			// any fraction.
			int size = (int) (SIZE_DP * mActivity.getResources().getDisplayMetrics().density);
			// The content frame is a FrameLayout, which makes this cast and the gravity-based
			// placement work.
			FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
			content.addView(mView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
		}
		// Runs on every call, so it also undoes an earlier hide.
		mView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (mView != null) {
			mView.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		if (mView != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
			// Cleared so a later show creates and attaches a fresh view.
			mView = null;
		}
	}
}
