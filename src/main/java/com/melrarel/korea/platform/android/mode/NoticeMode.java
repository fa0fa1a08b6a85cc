/*
 * One class is both the Gson target of a notice and, through its singleton, the holder of the
 * parsed notice. Readers take the stored instance from getNotice and read its mode, content and
 * link.
 */
package com.melrarel.korea.platform.android.mode;

/**
 * A notice parsed by Gson (mode, content, link). getInstance() is the holder of the pop notice
 * stored by MelrarelClient.load.
 */
public class NoticeMode {
	private static NoticeMode mInstance = null;

	/**
	 * Transient, so Gson skips it and a parsed notice never carries a nested one.
	 */
	private transient NoticeMode notice;

	private String mode;
	private String content;
	private String link;

	public static synchronized NoticeMode getInstance() {
		if (mInstance == null) {
			mInstance = new NoticeMode();
		}
		return mInstance;
	}

	public void setNotice(NoticeMode notice) {
		this.notice = notice;
	}

	public NoticeMode getNotice() {
		return notice;
	}

	public String getMode() {
		return mode;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}
}
