// Stand-in for Google Play services' GoogleApiClient (not served here). It signs in the device's
// Google account: the first account of type "com.google" in AccountManager, which the host or a test
// adds. connect() answers on the main looper: onConnected(null), or, with no such account,
// onConnectionFailed with SIGN_IN_REQUIRED and the account picker as resolution.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";
    private static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /** The stand-in serves every API alike. */
        public Builder addApi(Api api) {
            return this;
        }

        /** The stand-in grants every scope alike. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks, mFailedListeners);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting = false;
    private boolean mConnected = false;
    private String mAccountName;
    private final Set<String> mUnlockedAchievements = new LinkedHashSet<String>();

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListeners = failedListeners;
    }

    /**
     * Does nothing while connected or connecting. The account is looked up when the posted answer
     * runs; a disconnect() before then drops the answer.
     */
    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                Account account = pickAccount();
                if (account != null) {
                    mAccountName = account.name;
                    mConnected = true;
                    Log.i(TAG, "connected as " + mAccountName);
                    for (ConnectionCallbacks callbacks : mCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    Log.i(TAG, "no " + ACCOUNT_TYPE + " account on the device: sign in required");
                    Intent picker = AccountManager.newChooseAccountIntent(null, null,
                            new String[]{ACCOUNT_TYPE}, null, null, null, null);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(mContext, 0, picker, PendingIntent.FLAG_IMMUTABLE));
                    for (OnConnectionFailedListener listener : mFailedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        Log.i(TAG, "disconnected");
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** The account signed in before, while it is still on the device; else the first one. */
    private Account pickAccount() {
        Account[] accounts = AccountManager.get(mContext.getApplicationContext()).getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (account.name.equals(mAccountName)) {
                return account;
            }
        }
        return accounts.length > 0 ? accounts[0] : null;
    }

    // Stand-in state read by Plus.AccountApi and Games (no Play services call of this name).

    /** The signed-in account's name, null when not connected. */
    public String getSignedInAccountName() {
        return mConnected ? mAccountName : null;
    }

    /** Forgets the signed-in account, so that the next connect picks again. */
    public void forgetSignedInAccount() {
        mAccountName = null;
    }

    /** The achievement ids unlocked through this client, in unlock order. */
    public Set<String> getUnlockedAchievements() {
        return mUnlockedAchievements;
    }
}
