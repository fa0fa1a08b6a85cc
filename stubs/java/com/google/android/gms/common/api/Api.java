// Stand-in for Google Play services' Api (not served here): the type of Plus.API and Games.API,
// which GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
