/*
 * Checks behaviour turned on by the config once the game has started. It covers launch and
 * play-time stats, crash files and the push notification channel, the keys and item ids a ThirdSdk
 * reads, and the account screen's window size. Each test begins from the reset process state that
 * PluginTestCase provides and calls start before checking.
 */
package com.dravalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.lanberix.joycell.sdk.ui.FunLoginActivity;
import com.lanberix.melrarel.google.api.ThirdSdk;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/** The modules that funcellconfig.xml enables, and the channel read from the same file. */
public class ModulesTest extends PluginTestCase {

	@Test
	public void statsCountLaunchesAndPlayTimeBetweenResumeAndPause() {
		start();
		// Advances the shadowed clock 3 s while the game is resumed, so the pause below must
		// record at least 3000 ms of play.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		device.controller.pause();
		SharedPreferences stats = game.getSharedPreferences("funcell_stats", Context.MODE_PRIVATE);
		assertEquals(1, stats.getInt("launches", 0));
		assertTrue(stats.getLong("play_time_ms", 0) >= 3000);
		// A second pause with no resume in between must add nothing; staying under 6000 ms shows
		// the 3 s were not counted twice.
		device.controller.pause();
		assertTrue(stats.getLong("play_time_ms", 0) < 6000);
	}

	@Test
	public void crashIsWrittenAndPushChannelCreated() throws Exception {
		// Cleared first, so any handler present after start must have been installed by the game.
		Thread.setDefaultUncaughtExceptionHandler(null);
		start();
		// Invoked directly instead of throwing, so the test thread survives while the handler
		// writes its crash- file.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File[] crashes = game.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, crashes.length);
		assertTrue(new String(Files.readAllBytes(crashes[0].toPath()), "UTF-8").contains("boom"));
		assertNotNull(game.getSystemService(NotificationManager.class).getNotificationChannel("funcell_push"));
	}

	@Test
	public void channelKeysAndItemIdsComeFromTheConfig() throws Exception {
		start();
		ThirdSdk sdk = new ThirdSdk(game);
		assertEquals(Arrays.asList("gem_60", "gem_300", "gem_980"), field(sdk, "mItemIds"));
		assertEquals("a3f9c2e17b", field(sdk, "mAppKey"));
		assertEquals("f7d41b09c6", field(sdk, "mFuncellKey"));
	}

	/**
	 * Reads a private field by reflection, so the test can check what the constructor loaded
	 * without a getter.
	 */
	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The account screen floats, and is laid out again when the host forwards a configuration change. */
	@Test
	public void accountScreenFloatsAndFollowsConfigurationChanges() {
		start();
		FunLoginActivity screen = Robolectric.buildActivity(FunLoginActivity.class).setup().get();
		// The expected width is 80% of the screen; for example, 1080 px gives 864.
		int width = (int) (screen.getResources().getDisplayMetrics().widthPixels * 0.8f);
		assertEquals(width, screen.getWindow().getAttributes().width);
		// Shrinks the window first, so only a fresh layout on the configuration change can restore
		// the width.
		screen.getWindow().setLayout(1, 1);
		game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
		assertEquals(width, screen.getWindow().getAttributes().width);
	}
}
