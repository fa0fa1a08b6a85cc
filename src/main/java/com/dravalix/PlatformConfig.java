/*
 * Plain holder for the server's init values and the last login's fields; PlatformInterface writes
 * the package-private fields directly, and only the pay callback has a getter.
 */
package com.dravalix;

/**
 * What PlatformInterface keeps: the init data from the platform server and the fields of the
 * last login. PlatformInterface fills the fields directly.
 */
public class PlatformConfig {
	String client_id;
	// a JSON text whose "notice" is the notice URL
	String eve_data;
	String func_pay_callback;

	String token;
	String userId;
	String userName;
	String ext;
	String sessionId;

	public String getFunc_pay_callback() {
		return func_pay_callback;
	}
}
