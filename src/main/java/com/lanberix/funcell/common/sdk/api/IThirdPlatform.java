/*
 * The contract a channel platform fulfils. It takes the game calls PlatformInterface forwards,
 * such as login, pay with a Bundle, logout and exit. It also takes the host activity's lifecycle
 * callbacks, named like the Activity methods they come from.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A channel's platform: what PlatformInterface forwards the game's calls and the host activity's
 * lifecycle to.
 */
public interface IThirdPlatform {
	public void doInit();

	public void doLogin();

	public void doCenter(int page, String message);

	/**
	 * Receives the Bundle that PlatformInterface.doPay builds, keyed MONEY, ORDER_STRING,
	 * PAY_ITEM_STRING, PAY_ITEM_NAME, PAY_ITEM_NUM and PAY_PLATFORM_MULT_PAY_KEY.
	 */
	public void doPay(Bundle bundleData);

	public void doRegister();

	public void GameToPlatformLogout();

	public void doBBS();

	public void doFeedback();

	public String getPlatFormName();

	public int getPlatFormId();

	public String getDownloadUrl();

	public void TotalUI(String message);

	public void showLogo();

	public void startCopyFiles();

	public void doAntiAddictionQuery(String param, String callback);

	public void doSdkStatistics();

	public void doSdkNotifyZone();

	public void doLevelChange();

	public void doActivateStaticstics();

	public void doIntoGameStaticstics();

	public void doSdkOther(int type, String mess);

	/**
	 * Returns an int that PlatformInterface.exitGame ignores.
	 */
	public int exitGame();

	public void onStart();

	public void onRestart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onBackPressed();

	public void onDestroy();

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onConfigurationChanged(Configuration newConfig);

	public void onSaveInstanceState(Bundle outState);

	public void onNewIntent(Intent intent);
}
