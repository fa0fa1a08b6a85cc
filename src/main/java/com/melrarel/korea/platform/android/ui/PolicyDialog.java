/*
 * Shows the dialog_policy layout with two buttons. policy_terms opens the terms of service through
 * MelrarelClient and leaves this dialog open. policy_agree records the agreement in
 * PreferenceUtil, closes this dialog and opens MelrarelSDK's login dialog.
 */
package com.melrarel.korea.platform.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanberix.joycell.sdk.util.RUtils;
import com.melrarel.korea.platform.android.MelrarelSDK;
import com.melrarel.korea.platform.android.net.MelrarelClient;
import com.melrarel.korea.platform.android.util.PreferenceUtil;

/**
 * The terms agreement shown before the first login. Agreeing stores the agreement time and goes
 * on to the login dialog.
 */
public class PolicyDialog extends AbstractDialog {
	private PreferenceUtil mPref;

	public PolicyDialog(Context context, PreferenceUtil pref) {
		super(context);
		mPref = pref;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.layout(getContext(), "dialog_policy"));

		findViewById(RUtils.id(getContext(), "policy_terms")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MelrarelClient.getInstance().termOfService(getContext());
			}
		});
		findViewById(RUtils.id(getContext(), "policy_agree")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the current time in milliseconds as text, so the stored value is never
				// empty once the user agrees.
				mPref.setAgreePolicy(String.valueOf(System.currentTimeMillis()));
				// Closed first, so only the login dialog remains on screen.
				dismiss();
				MelrarelSDK.getInstance().showLoginDialog();
			}
		});
	}
}
