/*
 * Holds the eve data's notice URL, filled from JSON by Gson.
 */
package com.melrarel.korea.platform.android.mode;

/**
 * The platform's eve data parsed by Gson; notice is the notice URL.
 */
public class EveMode {
	private String notice;

	public String getNotice() {
		return notice;
	}
}
