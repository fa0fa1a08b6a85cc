/*
 * Integer codes for login and payment failures, in the 1000s and 2000s respectively.
 */
package com.lanberix.joycell.sdk.util;

public class FunErrorCode {
	
	public final static int FUN_ERROR_CODE_LOGIN_CANCEL   = 1001;
	public final static int FUN_ERROR_CODE_LOGIN_FAIL     = 1002;
	
	public final static int FUN_ERROR_CODE_PAY_FAIL       = 2001;
	public final static int FUN_ERROR_CODE_PAY_CANCEL     = 2002;
}
