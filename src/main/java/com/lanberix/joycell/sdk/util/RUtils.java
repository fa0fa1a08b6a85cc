/*
 * Each method looks up a named resource of one type in the Context's own package at run time.
 */
package com.lanberix.joycell.sdk.util;

import android.content.Context;

/**
 * Finds resource ids by name in the app's package, so the plug-in needs no R class of its own.
 */
public class RUtils {

	public static int layout(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int id(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int string(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int anim(Context context, String name) {
		return getId(context, name, "anim");
	}

	public static int drawable(Context context, String name) {
		return getId(context, name, "drawable");
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
		// rather than an exception.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
