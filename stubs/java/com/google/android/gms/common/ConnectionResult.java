// Stand-in for Google Play services' ConnectionResult (not served here): why a GoogleApiClient did
// not connect, and the screen (a PendingIntent) that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** Starts the resolution screen; its answer comes back to activity's onActivityResult(requestCode, ...). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
