/*
 * Receives the action and message parts of a page's custom link.
 */
package com.lanberix.joycell.sdk.ui;

/**
 * Called when a page opens a funcell://ACTION?message link.
 */
public interface HWWebViewCallback {
	public void callBack(String action, String message);
}
