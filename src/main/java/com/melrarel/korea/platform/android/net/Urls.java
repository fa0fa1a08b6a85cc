/*
 * Shared constants for the SDK's endpoints and identifiers. MelrarelClient reads the authorization
 * endpoint, the base domain for member pages and the feedback page from here.
 */
package com.melrarel.korea.platform.android.net;

public class Urls {
	/**
	 * Base URL for the member pages opened in MelrarelClient.userCenter.
	 */
	public static final String FUNCELL_DOMAIN = "https://channel-sdk.game-sdk.example";

	public static final String URL_HEAD = "funcell://";

	public static final String ACTION_CALLBACK_CODE_PAY = "pay";

	/**
     * 认证地址
     */   
	public static final String REGIST_URL_DOMIAN = "https://channel-auth.game-sdk.example/authorize";

	public static final int CAFEID = 28751170;

//	社区链接地址
	public static final String COMMUNITY = "http://cafe.naver.com/examplecafe";

//	问题反馈
	public static final String ProblemfeedbackUrl = "https://www.facebook.com/ExampleGamePage";

}
