// Stand-in for the Facebook SDK's FacebookSdk (not served here): keeps the application id from the
// manifest meta-data "com.facebook.sdk.ApplicationId".
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static String sApplicationId;

    public static void sdkInitialize(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sApplicationId = ai.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "sdkInitialize", e);
        }
        Log.i(TAG, "sdkInitialize applicationId=" + sApplicationId);
    }

    /** The id kept by sdkInitialize (null before it); LoginManager puts it in the tokens it makes. */
    public static String getApplicationId() {
        return sApplicationId;
    }
}
