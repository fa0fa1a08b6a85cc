/*
 * Wraps push registration for one Context: registration fetches a token for the sender id and
 * saves it.
 */
package com.melrarel.korea.platform.android.gcm;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with the push service and keeps the token (preferences melrarel_gcm, key token).
 */
public class Gcm {
	private Context mContext;

	public Gcm(Context context) {
		mContext = context;
	}

	public void registration(String senderId) throws IOException {
		// register blocks on the network, so it must run off the main thread; an IOException
		// propagates and nothing is saved.
		String token = GoogleCloudMessaging.getInstance(mContext).register(senderId);
		mContext.getSharedPreferences("melrarel_gcm", Context.MODE_PRIVATE).edit().putString("token", token).apply();
	}
}
