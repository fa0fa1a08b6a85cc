/*
 * Drives the plugin's login and logout flows the way the game would, through PlatformInterface
 * calls. It checks three things: the named callbacks the game receives, which dialog is showing,
 * and the login kept in HWPreferences. Each test calls start() first, and device.settle() runs
 * after calls whose effects appear later. Server failures come from stopping device.server. The
 * quick-login tests clear MelrarelSDK's singleton fields with set(...), so a second start()
 * behaves like a restart over the same stored login.
 */
package com.melrarel.korea.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dravalix.PlatformInterface;
import com.dravalix.PluginTestCase;
import com.dravalix.server.GameServerStandIn;
import com.lanberix.joycell.sdk.ui.FunLoginActivity;
import com.lanberix.joycell.sdk.util.HWPreferences;
import com.lanberix.joycell.sdk.util.RUtils;
import com.melrarel.korea.platform.android.net.AuthType;
import com.melrarel.korea.platform.android.ui.LoginDialog;
import com.melrarel.korea.platform.android.ui.PolicyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PluginTestCase {

	/**
	 * The logout checks expect an empty string here for a key that was cleared.
	 */
	private String stored(String key) {
		return HWPreferences.getData(game, key);
	}

	/** Recreates the game's activity, as on rotation, and asks to log in: the dialog shows on the new one. */
	private void loginOnARecreatedGame() {
		// game now names the new activity, so the shownOn check and later clicks target it rather
		// than the destroyed one.
		game = device.controller.recreate().get();
		device.settle();
		PlatformInterface.doLogin();
		device.settle();
		assertSame(game, shownOn(dialog()));
	}

	private static Object shownOn(Dialog d) {
		// The dialog's context wraps the activity, so one layer is unwrapped; a context wrapped
		// twice would not match the activity.
		return ((ContextWrapper) d.getContext()).getBaseContext();
	}

	private static int visibility(Dialog d, String id) {
		// A name missing from the layout gives null from findViewById, so this throws instead of
		// returning a visibility.
		return d.findViewById(RUtils.id(d.getContext(), id)).getVisibility();
	}

	/** The terms come first; the login dialog shows only the loginType buttons; back cancels; agreement is kept. */
	@Test
	public void policyThenLoginDialogAndBackCancels() {
		MelrarelSDK.Option.loginType = 5;
		start();
		PlatformInterface.doLogin();
		device.settle();
		assertTrue(dialog() instanceof PolicyDialog);
		click(dialog(), "policy_agree");
		device.settle();
		Dialog login = dialog();
		assertTrue(login instanceof LoginDialog);
		assertEquals(View.GONE, visibility(login, "btnFacebook"));
		assertEquals(View.VISIBLE, visibility(login, "btnGoogle"));
		assertEquals(View.VISIBLE, visibility(login, "btnMelrarel"));

		// A cancel by the user reports "1"; the server-failure paths below report "0" through the
		// same callback.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("1", received("LoginCancelNormal").get(0));
		assertFalse(login.isShowing());

		// Asking again goes straight to LoginDialog without PolicyDialog, which shows the
		// agreement was kept.
		PlatformInterface.doLogin();
		device.settle();
		assertTrue(dialog() instanceof LoginDialog && dialog().isShowing());
	}

	/** A denied permission starts nothing; Google login then succeeds, names its type and logs out through the dialog. */
	@Test
	public void googleLoginAndLogout() {
		start();
		assertNull(MelrarelSDK.getInstance().GetAuthType());
		Dialog login = openLoginDialog();
		click(login, "btnGoogle");
		// Denying the first prompt stops the attempt: READ_PHONE_STATE was the permission asked,
		// and no LoginSuccess came.
		answerPermission(false);
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(received("LoginSuccess").isEmpty());

		click(login, "btnGoogle");
		// Every Google attempt in these tests that goes through is answered twice.
		answerPermission(true);
		answerPermission(true);
		waitFor("LoginSuccess");
		assertTrue(received("LoginSuccess").get(0).contains("\"userId\""));
		assertEquals(AuthType.google, MelrarelSDK.getInstance().GetAuthType());

		PlatformInterface.GameToPlatformLogout();
		waitFor("PlatformToGameLogoutNormal");
		assertEquals("", stored("hw_username"));
		assertEquals("", stored("hw_refresh_token"));
	}

	/** A Google login whose request to the server fails reports a failed login. */
	@Test
	public void googleLoginWithTheServerDownFails() {
		start();
		Dialog login = openLoginDialog();
		// The server is stopped after the dialog opens, so only the Google request meets the
		// server down.
		device.server.stop();
		click(login, "btnGoogle");
		answerPermission(true);
		answerPermission(true);
		waitFor("LoginCancelNormal");
		assertEquals("0", received("LoginCancelNormal").get(0));
	}

	/** After the game's activity is recreated, as on rotation, the terms, login and exit dialogs show on the new one. */
	@Test
	public void dialogsShowOnARecreatedGame() {
		start();
		// Dialogs are first requested on the old activity; after each recreation, the new request
		// must show on the new activity.
		PlatformInterface.doLogin();
		PlatformInterface.exitGame();
		device.settle();
		loginOnARecreatedGame();
		click(dialog(), "policy_agree");
		device.settle();
		loginOnARecreatedGame();
		click(dialog(), "btnGoogle");
		answerPermission(true);
		answerPermission(true);
		waitFor("LoginSuccess");
		PlatformInterface.exitGame();
		device.settle();
		assertSame(game, shownOn(dialog()));
	}

	@Test
	public void facebookLogin() {
		start();
		click(openLoginDialog(), "btnFacebook");
		answerPermission(true);
		// Facebook login is started for a result on the game activity, not on the application.
		ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.facebook.LOGIN", login.intent.getAction());
		assertEquals(64206, login.requestCode);
		// Robolectric matches a result to its request by the intent, so the captured intent goes
		// back with a result carrying user_id.
		shadowOf(game).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "1000123"));
		waitFor("LoginSuccess");
	}

	/** The account screen: right password logs in and finishes; a wrong one toasts and stays; back cancels. */
	@Test
	public void melrarelAccountLogin() {
		start();
		click(openLoginDialog(), "btnMelrarel");
		// The account screen is started from the application context, so it is read from
		// device.app, not from the game activity.
		Intent intent = shadowOf(device.app).getNextStartedActivity();
		assertEquals(FunLoginActivity.class.getName(), intent.getComponent().getClassName());

		// Robolectric only records the start, so accountLogin builds the screen from the captured
		// intent.
		FunLoginActivity first = accountLogin(intent, "pw-right");
		waitFor("LoginSuccess");
		assertTrue(first.isFinishing());
		assertEquals(AuthType.melrarel, MelrarelSDK.getInstance().GetAuthType());

		FunLoginActivity second = accountLogin(intent, "pw-wrong");
		// The answer comes back later, so device.until waits for the toast.
		assertTrue(device.until(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(second.isFinishing());
		assertEquals(1, received("LoginSuccess").size());
		second.onBackPressed();
		assertEquals("1", received("LoginCancelNormal").get(0));
	}

	private FunLoginActivity accountLogin(Intent intent, String password) {
		// setup() runs the screen through create, start and resume, so its views exist before the
		// fields are set.
		FunLoginActivity a = Robolectric.buildActivity(FunLoginActivity.class, intent).setup().get();
		((EditText) a.findViewById(RUtils.id(a, "fun_login_account"))).setText("hero01");
		((EditText) a.findViewById(RUtils.id(a, "fun_login_password"))).setText(password);
		a.findViewById(RUtils.id(a, "fun_login_button")).performClick();
		return a;
	}

	/** After a restart the stored login logs in quietly; logout then clears it through the quick branch. */
	@Test
	public void quickLoginAndLogout() throws Exception {
		start();
		loginWithGoogle();
		set(MelrarelSDK.class, "mInstance", null);
		set(MelrarelSDK.class, "mIsInitialize", false);
		start();
		PlatformInterface.doLogin();
		// Two, because the earlier Google success stays in the received list.
		assertTrue(device.until(() -> received("LoginSuccess").size() == 2));
		assertFalse(LoginDialog.getInstance().isShowing());

		PlatformInterface.GameToPlatformLogout();
		waitFor("PlatformToGameLogoutNormal");
		assertEquals("", stored("hw_username"));
		assertEquals("", stored("hw_refresh_token"));
	}

	/** Quick login keeps the stored login after a network failure, and clears it when the server refuses the token. */
	@Test
	public void quickLoginFailures() {
		start();
		loginWithGoogle();
		// These values are kept to show that a network failure leaves the stored login unchanged.
		String user = stored("hw_username");
		String token = stored("hw_refresh_token");
		device.server.stop();
		PlatformInterface.doLogin();
		waitFor("LoginCancelNormal");
		assertEquals("0", received("LoginCancelNormal").get(0));
		assertEquals(user, stored("hw_username"));
		assertEquals(token, stored("hw_refresh_token"));

		// device.server stays stopped; this separate server is stopped in finally, so it cannot
		// outlive a failing test.
		GameServerStandIn fresh = GameServerStandIn.start();
		try {
			PlatformInterface.doLogin();
			// The second cancel, again "0", sits at index 1.
			assertTrue(device.until(() -> received("LoginCancelNormal").size() == 2));
			assertEquals("0", received("LoginCancelNormal").get(1));
			assertEquals("", stored("hw_username"));
			assertEquals("", stored("hw_refresh_token"));
		} finally {
			fresh.stop();
		}
	}
}
