/*
 * Every SDK dialog extends this, so its window has no title bar and it owns a ProgressDialog on
 * the same context.
 */
package com.melrarel.korea.platform.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

/**
 * Base of the SDK's dialogs: no title, and a loading spinner the subclasses may show.
 */
public class AbstractDialog extends Dialog {
	protected ProgressDialog spinner;

	public AbstractDialog(Context context) {
		super(context);
		// Must run before any content is set, which is why it sits in the constructor ahead of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner = new ProgressDialog(context);
	}

	public Resources getResources() {
		return getContext().getResources();
	}
}
