// Stand-in for Google Play services' Scopes (not served here): scope names.
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";
}
