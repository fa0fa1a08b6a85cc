// Stand-in for Google Play services' GoogleAuthException (not served here): a token could not be
// issued for the account.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
