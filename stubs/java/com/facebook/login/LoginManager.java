// Stand-in for the Facebook SDK's LoginManager (not served here). The login screen is an Intent
// (action "com.facebook.LOGIN", String[] extra "permissions") started for result with request code
// 64206; the host answers RESULT_OK with extra "user_id" (the user who signed in), or
// RESULT_CANCELED. The answer reaches the registered callback through CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final int REQUEST_CODE = 64206;

    private static LoginManager sInstance;

    private List<String> mPermissions = new ArrayList<String>();
    private AccessToken mCurrentToken;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginAnswer(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mPermissions = new ArrayList<String>(permissions);
        Intent login = new Intent("com.facebook.LOGIN")
                .putExtra("permissions", mPermissions.toArray(new String[mPermissions.size()]));
        Log.i(TAG, "logInWithReadPermissions " + mPermissions);
        activity.startActivityForResult(login, REQUEST_CODE);
    }

    public void logOut() {
        Log.i(TAG, "logOut " + (mCurrentToken == null ? "(nobody)" : mCurrentToken.getUserId()));
        mCurrentToken = null;
    }

    /**
     * RESULT_OK with a user_id: onSuccess with a token of "EAA" + a name-based UUID of
     * userId|permissions|applicationId; RESULT_OK without one: onError; anything else: onCancel.
     */
    private void onLoginAnswer(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            callback.onError(new FacebookException("no user"));
            return;
        }
        String appId = FacebookSdk.getApplicationId();
        String token = "EAA" + UUID.nameUUIDFromBytes((userId + "|" + TextUtils.join(",", mPermissions) + "|" + appId).getBytes(StandardCharsets.UTF_8));
        mCurrentToken = new AccessToken(token, userId, appId);
        callback.onSuccess(new LoginResult(mCurrentToken));
    }
}
