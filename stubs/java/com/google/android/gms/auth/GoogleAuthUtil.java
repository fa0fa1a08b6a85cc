// Stand-in for Google Play services' GoogleAuthUtil (not served here): issues an OAuth token for a
// Google account on the device, computed from its input.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {

    /**
     * "ya29." + a name-based UUID of accountName|scope|package name. Throws GoogleAuthException when no
     * "com.google" account of that name is on the device (a null name included).
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        boolean onDevice = false;
        for (Account account : AccountManager.get(context.getApplicationContext()).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                onDevice = true;
            }
        }
        if (!onDevice) {
            throw new GoogleAuthException("no Google account " + accountName + " on this device");
        }
        return "ya29." + UUID.nameUUIDFromBytes((accountName + "|" + scope + "|" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
    }
}
