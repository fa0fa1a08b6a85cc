/*
 * Keeps the stringTo32LowerCaseMD5 name in this package by delegating to HWUtils, so both names
 * give the same hash.
 */
package com.lanberix.funcell.common.sdk.api;

import com.lanberix.joycell.sdk.util.HWUtils;

public class Utils {
	/**
	 * The project's one MD5 lives in HWUtils; this name hands on to it.
	 */
	public static String stringTo32LowerCaseMD5(String text) {
		return HWUtils.stringTo32LowerCaseMD5(text);
	}
}
