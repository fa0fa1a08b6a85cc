/*
 * Gives each test a fresh process state. Before each test it clears the plug-in's static
 * singletons and flags by reflection, so nothing survives from an earlier test in the same JVM,
 * and it builds a new ExampleDevice. After each test it stops the device's server. Helpers start
 * the game, read received messages, find and click dialog views, answer permission requests and
 * drive the login flow.
 */
package com.dravalix;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.PackageManager;

import com.bluepay.pay.BluePay;
import com.dravalix.example.ExampleDevice;
import com.dravalix.example.GameActivity;
import com.lanberix.joycell.sdk.apiinterface.GoogleGame;
import com.lanberix.joycell.sdk.util.RUtils;
import com.lanberix.melrarel.google.api.ThirdSdk;
import com.melrarel.korea.platform.android.MelrarelSDK;
import com.melrarel.korea.platform.android.mode.ExitMode;
import com.melrarel.korea.platform.android.mode.NoticeMode;
import com.melrarel.korea.platform.android.net.MelrarelClient;
import com.melrarel.korea.platform.android.ui.LoginDialog;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example device (server stand-in, Google account, Play Store) for each test, with
 * the plug-in's process-wide singletons cleared as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {
	protected ExampleDevice device;
	protected GameActivity game;

	/**
	 * The reset list must name every static the plug-in caches; leaving one out lets state from an
	 * earlier test leak into the next.
	 */
	@Before
	public void newProcess() throws Exception {
		set(MelrarelSDK.class, "mInstance", null);
		set(MelrarelSDK.class, "mIsInitialize", false);
		set(MelrarelClient.class, "mInstance", null);
		set(LoginDialog.class, "mInstance", null);
		set(NoticeMode.class, "mInstance", null);
		set(ExitMode.class, "mInstance", null);
		set(ThirdSdk.class, "isBuyPlay", true);
		set(PlatformInterface.class, "m_platformConfig", new PlatformConfig());
		set(GoogleGame.class, "instance", null);
		BluePay.setPaying(false);
		// Restores the default login type in case a test changed this static option.
		MelrarelSDK.Option.loginType = MelrarelSDK.Option.LOGIN_TYPE_DEFAULT;
		device = new ExampleDevice(true);
	}

	@After
	public void stopServer() {
		device.server.stop();
	}

	/**
	 * Passing null as the owner in field.set only works for static fields.
	 */
	protected static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected GameActivity start() {
		game = device.startGame();
		return game;
	}

	protected static List<String> received(String method) {
		return ExampleDevice.received(method);
	}

	/** Waits until the game has received a message of this method. */
	protected void waitFor(final String method) {
		// device.until reports whether the condition became true; the method name serves as the
		// failure message.
		assertTrue(method, device.until(() -> !received(method).isEmpty()));
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(Dialog dialog, String id) {
		dialog.findViewById(RUtils.id(dialog.getContext(), id)).performClick();
	}

	/** The player answers the last permission request. */
	protected void answerPermission(boolean granted) {
		// 1001 equals PermissionUtil.REQUEST_CODE, so the forwarded result reaches
		// PermissionUtil's callback.
		game.onRequestPermissionsResult(1001, new String[] {"permission"},
				new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		device.settle();
	}

	/** Shows the login dialog, agreeing to the terms first. */
	protected Dialog openLoginDialog() {
		PlatformInterface.doLogin();
		device.settle();
		// Agreeing dismisses the policy dialog and shows the login dialog, so the next dialog()
		// call returns the login dialog.
		click(dialog(), "policy_agree");
		device.settle();
		return dialog();
	}

	/** Logs in with the device's Google account through the login dialog. */
	protected void loginWithGoogle() {
		click(openLoginDialog(), "btnGoogle");
		// PermissionUtil asks for one permission at a time, so each of the two requests needs its
		// own answer.
		answerPermission(true);
		answerPermission(true);
		waitFor("LoginSuccess");
	}
}
