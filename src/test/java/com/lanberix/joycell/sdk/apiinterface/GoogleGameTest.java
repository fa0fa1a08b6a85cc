/*
 * Drives GoogleGame directly. The login callback stores what it receives in token: a token on
 * success, or "fail". Tests can then wait on token from the main thread. One test logs in with the
 * device account and logs out; the other removes all accounts and expects a resolution request
 * instead of a token.
 */
package com.lanberix.joycell.sdk.apiinterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;

import com.dravalix.PluginTestCase;

import org.junit.Test;

public class GoogleGameTest extends PluginTestCase {
	/**
	 * A one-element array lets the anonymous callback write a value the test can read.
	 */
	private final String[] token = new String[1];

	private GoogleGame login() {
		GoogleGame google = GoogleGame.getInstance(game);
		google.setLoginCallBack(new GoogleLoginCallBack() {
			@Override
			public void loginSuccess(String t) {
				token[0] = t;
			}

			@Override
			public void loginFail(int errorCode, String errorMsg) {
				token[0] = "fail";
			}
		});
		google.loginGoogle();
		return google;
	}

	@Test
	public void loginGivesATokenAndLogoutDisconnects() {
		start();
		GoogleGame google = login();
		assertTrue(device.until(() -> token[0] != null));
		assertFalse(token[0].isEmpty() || "fail".equals(token[0]));
		assertTrue(GoogleGame.isGoogleGameConnected());
		assertEquals("728190354162", google.getGoogleAppId(game));
		google.logout();
		assertFalse(GoogleGame.isGoogleGameConnected());
		// Logout drops the singleton, so getInstance afterwards builds a new object.
		assertNotSame(google, GoogleGame.getInstance(game));
	}

	@Test
	public void withoutAnAccountTheResolutionStarts() {
		start();
		shadowOf(AccountManager.get(device.app)).removeAllAccounts();
		login();
		device.settle();
		// Still null, so neither loginSuccess nor loginFail ran.
		assertNull(token[0]);
		assertFalse(GoogleGame.isGoogleGameConnected());
		assertEquals(0, shadowOf(game).getLastIntentSenderRequest().requestCode);
	}
}
