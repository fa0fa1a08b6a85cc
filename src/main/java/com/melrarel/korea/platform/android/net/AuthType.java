/*
 * Names each login platform by a lowercase string. toString and equalsName both use that string,
 * so a stored value compares exactly with the text it was written from.
 */
package com.melrarel.korea.platform.android.net;

/**
 * The login platforms. The name is what is stored as hw_AuthType and passed as the auth server.
 */
public enum AuthType {
    quick("quick"), facebook("facebook"), google("google"), naver("naver"), melrarel("melrarel"), tstore("tstore");

    private final String name;

    private AuthType(String s) {
        name = s;
    }

    /**
     * Null-safe. A null name is never equal.
     */
    public boolean equalsName(String otherName) {
        return (otherName == null) ? false : name.equals(otherName);
    }

    @Override
    public String toString() {
        return name;
    }
}
