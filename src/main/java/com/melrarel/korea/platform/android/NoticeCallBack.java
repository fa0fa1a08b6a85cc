/*
 * Single no-argument callback signalling completion, carrying no result data.
 */
package com.melrarel.korea.platform.android;

/**
 * Runs once the pop notice has been loaded and stored.
 */
public interface NoticeCallBack {
	public void callBack();
}
