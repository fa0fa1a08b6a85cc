/*
 * Looks up the application's own manifest meta-data through the package manager and returns the
 * value as a string, never null.
 */
package com.melrarel.korea.platform.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data.
 */
public class Tools {
	/**
	 * The value of the application meta-data key as text, "" when absent.
	 */
	public static String getMetadata(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing bundle or missing key both give "". Other values come back through
			// toString, so a number such as 123 is returned as "123".
			if (info.metaData == null || info.metaData.get(key) == null) {
				return "";
			}
			return info.metaData.get(key).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A lookup failure also gives "", so callers only ever test for the empty string.
			return "";
		}
	}
}
