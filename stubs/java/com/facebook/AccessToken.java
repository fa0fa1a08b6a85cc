// Stand-in for the Facebook SDK's AccessToken (not served here): the token of a Facebook login, with
// the user and the application it was issued for.
package com.facebook;

public class AccessToken {
    private final String mToken;
    private final String mUserId;
    private final String mApplicationId;

    /**
     * Unlike the Facebook SDK's constructor, this one takes userId before applicationId.
     */
    public AccessToken(String token, String userId, String applicationId) {
        mToken = token;
        mUserId = userId;
        mApplicationId = applicationId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getApplicationId() {
        return mApplicationId;
    }
}
