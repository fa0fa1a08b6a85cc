/*
 * One shared instance keeps the activity and callback given to initialize. getPermission either
 * answers at once or asks the system; onRequestPermissionsResult later answers the same callback.
 * initialize must run before getPermission. Results are matched only by REQUEST_CODE, so only one
 * request should be outstanding at a time.
 */
package com.melrarel.korea.platform.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for one permission at a time and answers the callback given to the last initialize call.
 * The activity forwards its result through MelrarelSDK.onRequestPermissionsResult.
 */
public class PermissionUtil {
	/**
	 * The tests answer permission requests with this same code.
	 */
	public static final int REQUEST_CODE = 1001;

	private static PermissionUtil mInstance = null;

	private Activity mActivity;
	private PermissionCallBack mCallBack;

	public static synchronized PermissionUtil getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionUtil();
		}
		return mInstance;
	}

	public void initialize(Activity activity, PermissionCallBack callBack) {
		mActivity = activity;
		mCallBack = callBack;
	}

	/**
	 * A granted permission answers true at once; otherwise the system is asked.
	 */
	public void getPermission(String permission) {
		if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			mCallBack.callBack(true);
		} else {
			mActivity.requestPermissions(new String[]{permission}, REQUEST_CODE);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE) {
			// Only the first result counts; an empty result array counts as denied.
			mCallBack.callBack(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}
}
