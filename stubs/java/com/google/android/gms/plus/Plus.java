// Stand-in for Google Play services' Plus (not served here): the sign-in API, its scope, and the
// signed-in account of a GoogleApiClient.
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    private static final String TAG = "Plus";

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final class AccountApi {

        /** The signed-in account's name, null when the client is not connected. */
        public static String getAccountName(GoogleApiClient client) {
            return client.getSignedInAccountName();
        }

        public static void clearDefaultAccount(GoogleApiClient client) {
            Log.i(TAG, "clearDefaultAccount " + client.getSignedInAccountName());
            client.forgetSignedInAccount();
        }
    }
}
