/*
 * Caches Typeface objects by name in a static map, so each font file is created once per process;
 * synchronized guards the shared HashMap.
 */
package com.melrarel.korea.platform.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from assets/fonts, each loaded once.
 */
public class Typefaces {
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static synchronized Typeface getByRes(Context context, String name) {
		Typeface typeface = cache.get(name);
		if (typeface == null) {
			// For example, name "bold" reads assets/fonts/bold.ttf.
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
			cache.put(name, typeface);
		}
		return typeface;
	}
}
