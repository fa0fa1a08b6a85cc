/*
 * Callback for a permission request's outcome; LoginDialog treats true as allowed.
 */
package com.melrarel.korea.platform.android.permission;

public interface PermissionCallBack {
	public void callBack(boolean result);
}
