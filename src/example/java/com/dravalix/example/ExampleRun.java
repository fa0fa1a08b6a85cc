/*
 * Runs one scripted session against ExampleDevice and prints each result after [example]. It
 * starts the game and logs in through the policy and Google dialogs, granting two permissions
 * along the way. It then pays once with google and once with bluepay, and finally exits. Every
 * step calls settle or until, so looper work and background answers finish before the code looks
 * at dialogs, toasts or received messages. The server is stopped in finally even when a step
 * throws.
 */
package com.dravalix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.dravalix.PlatformInterface;
import com.lanberix.joycell.sdk.util.RUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: a game starts the plug-in, logs in with Google, pays with Google Play and with
 * BluePay, and asks to exit. It prints what the game receives. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		// true registers a com.google account before anything starts.
		ExampleDevice device = new ExampleDevice(true);
		try {
			final GameActivity game = device.startGame();
			say("platform init: client id " + PlatformInterface.getClientId());

			PlatformInterface.doLogin();
			device.settle();
			// The settle before this lets the dialog opened by doLogin appear, so it is the latest
			// one.
			click(ShadowDialog.getLatestDialog(), "policy_agree");
			device.settle();
			click(ShadowDialog.getLatestDialog(), "btnGoogle");
			// Answered by hand because Robolectric shows no permission prompt; the request code is
			// read from the activity's last request.
			answerPermission(game, Manifest.permission.READ_PHONE_STATE);
			device.settle();
			answerPermission(game, Manifest.permission.GET_ACCOUNTS);
			// Waits up to five seconds; if nothing arrives, the line below prints an empty list.
			device.until(() -> !ExampleDevice.received("LoginSuccess").isEmpty());
			say("game received LoginSuccess " + ExampleDevice.received("LoginSuccess"));

			PlatformInterface.setRoleInfo("1001", "Hero", "s1");
			// Role info is set before paying; PlatformInterface only stores it for its getters.
			PlatformInterface.doPay(0.99f, "order-1", "gem_60", "60 gems", 1, "google");
			device.settle();
			// The outcome of the google payment is read from the latest toast, not from a message
			// to the game.
			say("Google Play (unpaid): " + ShadowToast.getTextOfLatestToast());

			PlatformInterface.doPay(15000f, "order-2", "gem_300", "300 gems", 1, "bluepay");
			device.until(() -> !ExampleDevice.received("doPayCallback").isEmpty());
			// get(0) throws IndexOutOfBoundsException if until timed out with the list still
			// empty.
			say("game received doPayCallback \"" + ExampleDevice.received("doPayCallback").get(0) + "\" (unpaid)");

			PlatformInterface.exitGame();
			device.settle();
			say("exit dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
		} finally {
			device.server.stop();
		}
	}

	private static void click(Dialog dialog, String id) {
		// If the dialog has no view with the id RUtils gives for that name, findViewById returns
		// null and performClick throws.
		dialog.findViewById(RUtils.id(dialog.getContext(), id)).performClick();
	}

	private static void answerPermission(GameActivity game, String permission) {
		say("the player allows " + permission);
		// Passes the request code Robolectric recorded straight into the activity callback, with a
		// single granted result.
		game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode,
				new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
	}

	private static void say(String line) {
		System.out.println("[example] " + line);
	}
}
