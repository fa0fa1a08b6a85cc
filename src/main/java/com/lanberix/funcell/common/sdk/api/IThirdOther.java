/*
 * Extra channel calls that PlatformInterface reaches by casting its platform to this type; all six
 * are abstract, so a subclass must supply every one.
 */
package com.lanberix.funcell.common.sdk.api;

/**
 * The channel's calls beyond IThirdPlatform: game center, achievements, Facebook share and
 * invite, tracking events and permission results.
 */
public abstract class IThirdOther {
	public abstract void doFacebookShare(String title, String caption, String description, String imageUrl, String linkUrl);

	public abstract void doFacebookInvitation();

	public abstract void showGoogleGameCenterDialog();

	public abstract void unlockGoogleGameAchievements(String achievementsID);

	public abstract void efunTrackingFinshGuideEvent();

	public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
