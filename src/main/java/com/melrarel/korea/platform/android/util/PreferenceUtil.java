/*
 * Wraps a private SharedPreferences file holding one string, agree_policy, read with an empty
 * default.
 */
package com.melrarel.korea.platform.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences (file melrarel_pref): the stored policy agreement.
 */
public class PreferenceUtil {
	private static final String KEY_AGREE_POLICY = "agree_policy";

	private SharedPreferences mPref;

	public PreferenceUtil(Context context) {
		mPref = context.getSharedPreferences("melrarel_pref", Context.MODE_PRIVATE);
	}

	/**
	 * "" until the policy is agreed.
	 */
	public String getAgreePolicy() {
		return mPref.getString(KEY_AGREE_POLICY, "");
	}

	public void setAgreePolicy(String value) {
		// apply writes to disk in the background; a read right after it already sees the new value
		// in memory.
		mPref.edit().putString(KEY_AGREE_POLICY, value).apply();
	}
}
