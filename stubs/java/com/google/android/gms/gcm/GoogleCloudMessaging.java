// Stand-in for Google Play services' GoogleCloudMessaging (not served here): push registration,
// answering a token computed from the sender ids and the package name.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String TAG = "GoogleCloudMessaging";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    /** A new instance each time: the stand-in keeps no state between calls. */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** "gcm:" + a name-based UUID of the comma-joined sender ids|package name; no sender id: IOException. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String senders = TextUtils.join(",", senderIds);
        String token = "gcm:" + UUID.nameUUIDFromBytes((senders + "|" + mContext.getPackageName()).getBytes(StandardCharsets.UTF_8));
        Log.i(TAG, "register " + senders + " -> " + token);
        return token;
    }
}
