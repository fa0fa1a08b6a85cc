/*
 * Recursively converts org.json values into standard collections, so callers can walk decoded JSON
 * without touching org.json types.
 */
package com.lanberix.joycell.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain Java values: objects become Map<String, Object>, arrays
 * List<Object>, and strings, numbers, booleans and null stay as they are.
 */
public class JsonObjectCoder {

	/**
	 * Returns defaultValue when the text is not valid JSON.
	 */
	public static Object decode(String json, Object defaultValue) {
		try {
			// Only the first value in the text is read; empty text throws JSONException and so
			// yields defaultValue.
			return toJava(new JSONTokener(json).nextValue());
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			// LinkedHashMap keeps the keys in the order object.keys() gives them.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		} else if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
