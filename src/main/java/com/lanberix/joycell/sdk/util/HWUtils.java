/*
 * Stateless static helpers: UTF-8 Base64 and MD5 encoding of request values, error logging, and
 * reads of device, OS and network state from the given Context or the Build constants.
 */
package com.lanberix.joycell.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encoding, signing and device-info helpers used when talking to the auth server.
 */
public class HWUtils {

	/**
	 * NO_WRAP keeps the result on one line, with no line breaks inserted every 76 characters.
	 */
	public static String stringToBase64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * The project's one MD5: 32 lowercase hex characters of the UTF-8 bytes.
	 */
	public static String stringTo32LowerCaseMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0–255, so each byte gives exactly
				// two hex digits, e.g. -1 becomes 255 and prints as "ff"; 16 digest bytes make 32
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so this is not expected; it is rethrown
			// unchecked so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The device id sent as device_id: Settings.Secure.ANDROID_ID, which needs no permission.
	 */
	public static String getImei(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * The active network's type name (e.g. "WIFI", "MOBILE"), or "none" without a network.
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		return info.getTypeName();
	}

	/**
	 * Seconds since the epoch, as text that parses as an int.
	 */
	public static String getTimestamp() {
		// Integer division drops the milliseconds, e.g. 1234567 ms gives "1234".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
