/*
 * Static counters. init opens the preferences and adds one launch. onResume stamps the
 * elapsedRealtime clock, and onPause adds the span since then to the stored total. init must run
 * before the first onPause that follows a resume, because onPause writes through the preferences
 * init opened.
 */
package com.lanberix.funcell.sdk.takingdata.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

/**
 * Counts launches and the play time between resume and pause, kept in the app's preferences
 * "funcell_stats" under "launches" and "play_time_ms".
 */
public class ThirdStats {
	private static final String TAG = "ThirdStats";

	private static SharedPreferences mPreferences;
	// elapsedRealtime of the last resume, 0 while paused
	private static long mResumeTime = 0;

	public static void init(Activity activity) {
		mPreferences = activity.getSharedPreferences("funcell_stats", Context.MODE_PRIVATE);
		// A stored 3 becomes 4 and is written back; apply does the write in the background.
		int launches = mPreferences.getInt("launches", 0) + 1;
		mPreferences.edit().putInt("launches", launches).apply();
		Log.i(TAG, "launches: " + launches);
	}

	public static void onResume() {
		// elapsedRealtime counts through deep sleep and ignores wall-clock changes, so a changed
		// system time does not distort the span.
		mResumeTime = SystemClock.elapsedRealtime();
	}

	/**
	 * A pause without a resume before it adds nothing.
	 */
	public static void onPause() {
		if (mResumeTime == 0) {
			return;
		}
		long session = SystemClock.elapsedRealtime() - mResumeTime;
		// Cleared first, so a second pause in a row adds nothing.
		mResumeTime = 0;
		// 60000 already stored plus a 1500 ms session gives 61500.
		long playTime = mPreferences.getLong("play_time_ms", 0) + session;
		mPreferences.edit().putLong("play_time_ms", playTime).apply();
		Log.i(TAG, "play time: " + session + " ms this session, " + playTime + " ms in all");
	}
}
