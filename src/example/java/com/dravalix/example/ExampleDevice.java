/*
 * Builds a Robolectric device for the example and drives it. Construction starts the game server,
 * can add a Google account, and connects the Play Store billing bind intent to a local
 * PlayStoreBillingService. startGame launches GameActivity, and settle then runs the main looper
 * until the plug-in's background threads and queued messages go quiet. until polls a condition the
 * same way. received reads back log lines of the form PlatformInterface.method(message) under the
 * tag Unity.
 */
package com.dravalix.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStoreBillingService;
import com.dravalix.server.GameServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The device the example game runs on under Robolectric: the game's servers (stand-in), a Google
 * account, the Play Store's billing service (stand-in), and the game's activity started on it.
 */
public class ExampleDevice {
	/**
	 * Started when the object is built, so every device owns a running server; the caller must
	 * stop it, as ExampleRun does in its finally block.
	 */
	public final GameServerStandIn server = GameServerStandIn.start();
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built from app, which is why app is declared above it: field initialisers run top to bottom.
	 */
	public final PlayStoreBillingService store = new PlayStoreBillingService(app);
	/**
	 * Both stay null until startGame runs.
	 */
	public ActivityController<GameActivity> controller;
	public GameActivity game;

	public ExampleDevice(boolean googleAccount) {
		if (googleAccount) {
			// Without true no account is added, so AccountManager lists none of type com.google.
			shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		}
		// Robolectric answers bindService with store only for an intent matching this action and
		// package, so both must equal what the billing code binds with.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()), store);
	}

	/** Starts the game's activity, as the launcher does, and waits for the platform init. */
	public GameActivity startGame() {
		// setup runs create, start, post-create, resume and visible, so the plug-in init in
		// onCreate and the resume forwarding both happen here.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		settle();
		return game;
	}

	/**
	 * Runs the main looper until the plug-in's background work (requests, billing calls, token
	 * fetches) has answered and the looper stays idle, ten seconds at the most.
	 */
	public void settle() {
		int quiet = 0;
		// Stops after four quiet passes in a row, about 100 ms, or after 400 passes; 400 times 25
		// ms gives the ten seconds.
		for (int i = 0; i < 400 && quiet < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Any busy pass resets the count, so the loop ends only after four consecutive idle
			// checks.
			quiet = busy() ? 0 : quiet + 1;
			sleep(25);
		}
		// A last idle runs whatever the final pass left queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Busy means a thread named like Thread-N or AsyncTask is RUNNABLE, or the main looper still
	 * has queued work; a thread that is sleeping or waiting on a lock does not count.
	 */
	private static boolean busy() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String name = thread.getName();
			if ((name.startsWith("Thread-") || name.startsWith("AsyncTask")) && thread.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Runs the main looper until the condition holds, five seconds at the most. */
	public boolean until(Callable<Boolean> condition) {
		try {
			// 200 passes of 25 ms make the five seconds; the false below means the time ran out.
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				sleep(25);
			}
		} catch (Exception e) {
			// condition.call may throw any Exception; wrapping it keeps the plain boolean
			// signature.
			throw new IllegalStateException(e);
		}
		return false;
	}

	/** The messages the game has received through the engine for one method. */
	public static List<String> received(String method) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// For method LoginSuccess, the line PlatformInterface.LoginSuccess({...}) yields
			// {...}: the prefix and the last character are both cut off.
			String prefix = "PlatformInterface." + method + "(";
			if (item.msg.startsWith(prefix)) {
				messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
			}
		}
		return messages;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of losing it, so a later wait still sees it.
			Thread.currentThread().interrupt();
		}
	}
}
