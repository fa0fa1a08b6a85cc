/*
 * Reads and writes string values in one private preferences file, opening it by name on every call
 * so no state is kept between calls.
 */
package com.lanberix.joycell.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's stored login values (user name, tokens, last login type), kept in the
 * "hw_platform_store" preferences file.
 */
public class HWPreferences {

	private static final String STORE_NAME = "hw_platform_store";

	/**
	 * commit writes synchronously on the calling thread; its boolean result is ignored, so a
	 * failed write goes unreported.
	 */
	public static void addData(Context context, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(key, value).commit();
	}

	/**
	 * Returns "" when the key was never stored.
	 */
	public static String getData(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}
}
