/*
 * Turns a failed Google Play services connection into a user-facing step: a resolution activity,
 * the library's error dialog, or a plain message dialog.
 */
package com.lanberix.melrarel.google.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    /**
     * Resolves a failed Google Play services connection: starts the result's resolution when it
     * has one (its result comes back to the activity with requestCode), otherwise shows an error
     * dialog, or an AlertDialog with fallbackErrorMessage when no error dialog is given.
     *
     * @return true if a resolution was started, false otherwise
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                   ConnectionResult result, int requestCode,
                                                   String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution intent was canceled before it was sent: try connecting again.
                client.connect();
                // client.connect() is asynchronous, so false here means only that no resolution
                // screen is pending.
                return false;
            }
        }
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, requestCode);
        // getErrorDialog may return null; the else branch covers that case with a plain dialog
        // showing the caller's message.
        if (dialog != null) {
            dialog.show();
        } else {
            // The null listener on the neutral button means tapping OK only dismisses the dialog.
            new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
                    .setNeutralButton(android.R.string.ok, null).create().show();
        }
        return false;
    }
}
