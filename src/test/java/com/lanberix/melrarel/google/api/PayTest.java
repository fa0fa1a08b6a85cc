/*
 * Tests the payment paths reached through PlatformInterface.doPay and the example device's store.
 * Google purchases are refused, bought, throttled, resubmitted or recovered. The file also covers
 * the BluePay path and the Google game center. Outcomes are judged by the game's received
 * doPayCallback messages, toasts, the latest alert and the store's owned items.
 */
package com.lanberix.melrarel.google.api;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.bluepay.pay.BluePay;
import com.dravalix.Funcell123PluginInterface;
import com.dravalix.PlatformInterface;
import com.dravalix.PluginTestCase;
import com.dravalix.server.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends PluginTestCase {
	/**
	 * Text of the toast the SDK shows when a Google payment fails; compared verbatim.
	 */
	private static final String FAILED = "Payment failed, please check it.";
	/**
	 * Alert text offering to resubmit a purchase the server did not accept.
	 */
	private static final String RESEND = "Payment failed, click OK to resend order!";

	/**
	 * Reaches the live ThirdSdk through PlatformInterface's private static mPlatform, so fields
	 * can be swapped in the middle of a test.
	 */
	private static ThirdSdk sdk() throws Exception {
		Field f = PlatformInterface.class.getDeclaredField("mPlatform");
		f.setAccessible(true);
		return (ThirdSdk) f.get(null);
	}

	/** The game pays with Google; the Play Store screen opened, or null. */
	private Intent pay(String order, String item) {
		PlatformInterface.doPay(1f, order, item, item, 1, "google");
		device.settle();
		// Null when no screen was started, as for a throttled pay.
		return shadowOf(device.app).getNextStartedActivity();
	}

	private List<String> owned() {
		// Owned inapp items stay listed until consumed, so an empty list means every purchase was
		// consumed.
		return device.store.getPurchases(3, device.app.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	@Test
	public void unpaidGooglePayFailsWithoutCallback() {
		start();
		// The store was not set to sell, so the pay ends in the failure toast with no callback.
		pay("o1", "gem_60");
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertTrue(received("doPayCallback").isEmpty());
	}

	@Test
	public void soldGooglePayIsSubmittedConsumedAndReported() {
		start();
		device.store.setSelling(true);
		Intent screen = pay("o1", "gem_60");
		// Feeds the returned purchase screen back as an OK result, the way the host activity
		// forwards it.
		Funcell123PluginInterface.onActivityResult(10001, Activity.RESULT_OK, screen);
		waitFor("doPayCallback");
		assertEquals(singletonList("o1"), received("doPayCallback"));
		// Consumption may finish after the callback, so the test waits for the owned list to
		// empty.
		assertTrue(device.until(() -> owned().isEmpty()));
	}

	/** A second pay within 5 s starts nothing; after it, a purchase for another order is refused. */
	@Test
	public void throttleAndForeignPayload() throws Exception {
		start();
		device.store.setSelling(true);
		Intent first = pay("o1", "gem_60");
		assertNull(pay("o2", "gem_300"));
		// Sleeps past the 5 s throttle window, so the next pay is accepted and o2 becomes the
		// current order.
		Thread.sleep(5100);
		pay("o2", "gem_300");
		// The first screen's purchase carries o1 while o2 is current, so it is refused and gem_60
		// stays owned.
		Funcell123PluginInterface.onActivityResult(10001, Activity.RESULT_OK, first);
		device.settle();
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertTrue(owned().contains("gem_60"));
		assertTrue(received("doPayCallback").isEmpty());
	}

	/** Refused, then a body other than "success" (bad sign), then accepted; four failures end the resends. */
	@Test
	public void failedSubmitOffersResendsUpToThree() throws Exception {
		start();
		device.store.setSelling(true);
		Intent screen = pay("o1", "gem_60");
		// With the server stopped, the first submit fails and brings up the resend alert.
		device.server.stop();
		Funcell123PluginInterface.onActivityResult(10001, Activity.RESULT_OK, screen);
		assertTrue(device.until(() -> RESEND.equals(alertMessage())));
		// A second server, so later resends can be answered again.
		GameServerStandIn server = GameServerStandIn.start();
		try {
			ThirdSdk sdk = sdk();
			Field key = ThirdSdk.class.getDeclaredField("mFuncellKey");
			key.setAccessible(true);
			Object funcellKey = key.get(sdk);
			// The wrong key makes the answer something other than success, so this resend fails
			// and another alert appears.
			key.set(sdk, "wrong");
			AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();
			resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Waits for a new alert object, because its message is the same as the previous one.
			assertTrue(device.until(() -> ShadowAlertDialog.getLatestAlertDialog() != resend));
			assertEquals(RESEND, alertMessage());
			assertTrue(received("doPayCallback").isEmpty());
			// Restoring the key lets the next resend be accepted.
			key.set(sdk, funcellKey);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor("doPayCallback");
			assertEquals(singletonList("o1"), received("doPayCallback"));
			// Four more attempts pass the limit of three resends, which ends in the connection
			// failure alert.
			for (int i = 0; i < 4; i++) {
				sdk.ReplayPay("gem_60");
			}
			device.settle();
			assertEquals("Poor connection, payment failed.", alertMessage());
		} finally {
			// Stops this server too, since @After only stops the device's own.
			server.stop();
		}
	}

	@Test
	public void ownedPurchasesAreRecoveredAtInitAndWhenAlreadyOwned() {
		String pkg = device.app.getPackageName();
		device.store.setSelling(true);
		// Buys gem_300 with payload lost-1 before the game starts, leaving an owned but unreported
		// purchase for init to recover.
		device.store.getBuyIntent(3, pkg, "gem_300", "inapp", "lost-1");
		start();
		waitFor("doPayCallback");
		assertEquals(singletonList("lost-1"), received("doPayCallback"));
		// A second unreported purchase; paying o3 for gem_60 while it is owned reports it under
		// lost-2 instead.
		device.store.getBuyIntent(3, pkg, "gem_60", "inapp", "lost-2");
		pay("o3", "gem_60");
		assertTrue(device.until(() -> received("doPayCallback").equals(asList("lost-1", "lost-2"))));
		assertTrue(device.until(() -> owned().isEmpty()));
	}

	@Test
	public void bluePayCallsBackOnlyWhenUnpaid() {
		start();
		PlatformInterface.doPay(15000f, "b1", "gem_60", "60 gems", 1, "bluepay");
		waitFor("doPayCallback");
		// The BluePay callback carries an empty order string, not b1.
		assertEquals(singletonList(""), received("doPayCallback"));
		// While BluePay reports a payment in progress, a new doPay produces no second callback.
		BluePay.setPaying(true);
		PlatformInterface.doPay(15000f, "b2", "gem_60", "60 gems", 1, "bluepay");
		device.settle();
		assertEquals(1, received("doPayCallback").size());
	}

	/** No account: the game center asks to sign in; with one, unlock signs in, then records and shows. */
	@Test
	public void gameCenterSignsInThenShowsUnlockedAchievements() {
		AccountManager accounts = AccountManager.get(device.app);
		shadowOf(accounts).removeAllAccounts();
		start();
		PlatformInterface.showGoogleGameCenterDialog();
		device.settle();
		// Without an account, the game center starts a sign-in through an intent-sender request.
		assertEquals(9001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
		PlatformInterface.unlockGoogleGameAchievements("ach_1");
		device.settle();
		// Unlocked twice, yet the shown list below holds ach_1 only once.
		PlatformInterface.unlockGoogleGameAchievements("ach_1");
		PlatformInterface.showGoogleGameCenterDialog();
		device.settle();
		IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(5001, shown.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		assertArrayEquals(new String[] {"ach_1"}, shown.intent.getStringArrayExtra("unlocked"));
	}
}
