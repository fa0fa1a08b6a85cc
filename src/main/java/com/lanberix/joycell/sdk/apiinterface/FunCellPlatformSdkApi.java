/*
 * Process-wide singleton for the login screen's settings. init checks and stores appId and appKey;
 * FunLoginActivity reads them for cp_id and for the request sign, and reads the window-mode flag
 * for its layout. The login screen registers itself while alive, so a configuration change
 * forwarded here can lay it out again.
 */
package com.lanberix.joycell.sdk.apiinterface;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lanberix.joycell.sdk.ui.FunLoginActivity;

/**
 * Holds the channel's appId and appKey for the account login screen (FunLoginActivity), and
 * whether that screen shows as a floating window.
 */
public class FunCellPlatformSdkApi {

	private static FunCellPlatformSdkApi instance;

	private String mAppId;

	private String mAppKey;

	private boolean mWindowMode = false;

	/** The login screen now showing, or null. */
	private FunLoginActivity mLoginActivity;

	/**
	 * synchronized lazy creation gives one instance per process.
	 */
	public static synchronized FunCellPlatformSdkApi getInstance() {
		if (instance == null) {
			instance = new FunCellPlatformSdkApi();
		}
		return instance;
	}

	/**
	 * Keeps appId and appKey and answers initSuccess, or initFail when either is empty.
	 */
	public void init(Activity activity, String appId, String appKey, InitCallBack initCallBack) {
		// TextUtils.isEmpty counts null as empty; on failure the earlier appId and appKey stay as
		// they were.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			initCallBack.initFail("-1", "appId or appKey is empty");
			return;
		}
		mAppId = appId;
		mAppKey = appKey;
		initCallBack.initSuccess();
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public void setWindowMode(boolean windowMode) {
		mWindowMode = windowMode;
	}

	public boolean isWindowMode() {
		return mWindowMode;
	}

	public void registerLoginActivity(FunLoginActivity activity) {
		mLoginActivity = activity;
	}

	public void unregisterLoginActivity(FunLoginActivity activity) {
		// Clears only when the same activity asks, so a new screen registered before the old one's
		// onDestroy stays registered.
		if (mLoginActivity == activity) {
			mLoginActivity = null;
		}
	}

	/**
	 * Lays the login screen's window out again for the new screen size.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// With no login screen showing there is nothing to lay out.
		if (mLoginActivity != null) {
			mLoginActivity.layoutWindow();
		}
	}
}
