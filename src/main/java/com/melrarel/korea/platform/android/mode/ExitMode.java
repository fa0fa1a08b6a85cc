/*
 * Plays the same double role as NoticeMode for the exit notice. The shared holder instance keeps
 * the parsed notice in a transient field. Because getLink forwards to that notice, callers can
 * read the link straight from the holder.
 */
package com.melrarel.korea.platform.android.mode;

/**
 * An exit notice parsed by Gson (mode, content, link). getInstance() is the holder of the exit
 * notice stored by MelrarelClient.load.
 */
public class ExitMode extends NoticeMode {
	private static ExitMode mInstance = null;

	/**
	 * Transient, so Gson neither fills nor writes it.
	 */
	private transient ExitMode exitMode;

	public static synchronized ExitMode getInstance() {
		if (mInstance == null) {
			mInstance = new ExitMode();
		}
		return mInstance;
	}

	public void setExitMode(ExitMode exitMode) {
		this.exitMode = exitMode;
	}

	public ExitMode getExitMode() {
		return exitMode;
	}

	/**
	 * On the holder (ExitDialog calls ExitMode.getInstance().getLink()) this is the stored exit
	 * notice's link.
	 */
	@Override
	public String getLink() {
		if (exitMode != null) {
			return exitMode.getLink();
		}
		// Reached when nothing is stored; it returns the holder's own link field.
		return super.getLink();
	}
}
