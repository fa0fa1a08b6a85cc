// Stand-in for Google Play services' Scope (not served here): an OAuth scope named by a string.
package com.google.android.gms.common.api;

public final class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }
}
