/*
 * Lazily built singleton whose init registers the push notification channel with the system.
 */
package com.lanberix.funcell.sdk.push.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the notification channel "funcell_push" that pushes show in.
 */
public class ThirdPush {
	/**
	 * Notifications meant for this channel must use this same id.
	 */
	private static final String CHANNEL_ID = "funcell_push";

	private static ThirdPush mInstance = null;

	public static synchronized ThirdPush Instance() {
		if (mInstance == null) {
			mInstance = new ThirdPush();
		}
		return mInstance;
	}

	/**
	 * Channels exist from Android 8.0 (API 26); below that, minSdk being 21, there is nothing to
	 * create.
	 */
	public void init(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// createNotificationChannel with an id that already exists does not create a second
			// channel, so init can run on every start.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Push",
					NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
		}
	}
}
