/*
 * Signs a user in with Google and passes an OAuth token for the profile scope to a login callback.
 * One static GoogleApiClient and one static instance are shared; getInstance(Activity) rebuilds
 * both when the client is neither connected nor connecting, and loginGoogle() starts a connection.
 * The client then reports to onConnected, which fetches the token off the main thread, or to
 * onConnectionFailed, which starts a resolution activity or shows an error dialog. The host
 * activity must pass its results to onActivityResult so that request code 0 clears the resolving
 * flag and reconnects. The callback must be set before connecting, because token results and token
 * errors go through it.
 */
package com.lanberix.joycell.sdk.apiinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.lanberix.joycell.sdk.util.FunErrorCode;

import java.io.IOException;

public class GoogleGame implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Static, so every instance and the static helpers use the client built by the most recent
	 * constructor.
	 */
	private static GoogleApiClient mGoogleApiClient = null;

	private Activity ctx;
	
	private static GoogleGame instance;
	
	/**
	 * True while a resolution activity or error dialog is open; loginGoogle and onConnectionFailed
	 * do nothing while it is set.
	 */
	private boolean mResolvingError = false;
	
	/**
	 * Static, so the callback is kept when getInstance replaces the instance.
	 */
	protected static GoogleLoginCallBack mLoginCallBack;
	

	/**
	 * Building the client does not connect it; loginGoogle or onActivityResult starts the
	 * connection.
	 */
	public GoogleGame(Activity ctx) {
		this.ctx = ctx;
		mGoogleApiClient = new GoogleApiClient.Builder(ctx)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(new Scope(Scopes.PROFILE)).build();
	}
	
	public static GoogleGame getInstance(Activity ctx) {
		// Builds a fresh instance, and with it a new shared client, whenever the current client
		// exists but is neither connected nor connecting.
		if (instance == null || (mGoogleApiClient != null && !isGoogleGameConnected() && !mGoogleApiClient.isConnecting())) {
			instance = new GoogleGame(ctx);
		}
		return instance;
	}
	
	/**
	 * Returns null before the first getInstance(Activity) call and after logout.
	 */
	public static GoogleGame getInstance() {
		return instance;
	}
	
	public void setLoginCallBack(GoogleLoginCallBack loginCallBack){
		mLoginCallBack = loginCallBack;
	}
	
	/**
	 * 谷歌客户端是否已连接
	 * @return 
	 */
	public static boolean isGoogleGameConnected() {
		if (mGoogleApiClient != null) {
			return mGoogleApiClient.isConnected();
		}
		return false;
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// On failure the empty string remains, so onPostExecute skips loginSuccess and
				// only loginFail has been reported.
				String s = "";

				try {
					// getToken blocks on network I/O, hence the AsyncTask; the scope string is
					// "oauth2:" followed by the profile scope, for the account of the connected
					// client.
					s = GoogleAuthUtil.getToken(ctx, Plus.AccountApi
							.getAccountName(mGoogleApiClient), "oauth2:"
							+ Scopes.PROFILE);
				} catch (IOException e) {
					// This runs on the background thread, so loginFail is called off the main
					// thread.
					mLoginCallBack.loginFail(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL,
							e.getLocalizedMessage());
				} catch (GoogleAuthException e) {
					mLoginCallBack.loginFail(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL,
							e.getLocalizedMessage());
				}

				return s;
			}

			@Override
			protected void onPostExecute(String token) {
				if (!TextUtils.isEmpty(token)) {
					mLoginCallBack.loginSuccess(token);
				}
			}

		}.execute();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once, whatever the suspension cause.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (!mResolvingError) {
			if (connectionResult.hasResolution()) {
				try {
					mResolvingError = true;
					// Request code 0 is the one onActivityResult matches; the flag is set first so
					// that further failures are ignored while the resolution runs.
					connectionResult.startResolutionForResult(ctx, 0);
				} catch (IntentSender.SendIntentException e) {
					mGoogleApiClient.connect();
				}
			} else {
				 Dialog dialog =
	                        GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), ctx, 0);
				 if (dialog != null) {
					 // Closing the dialog lets the next login try again.
					 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						 @Override
						 public void onDismiss(DialogInterface d) {
							 mResolvingError = false;
						 }
					 });
					 dialog.show();
					 mResolvingError = true;
				 }
			}
		}
	}
	
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		 switch (requestCode) {
         case 0:
             // The resolution has ended, resolved or cancelled.
             mResolvingError = false;
             // Only a successful resolution reconnects; a cancelled one just clears the flag,
             // leaving the next loginGoogle to retry.
             if (responseCode == Activity.RESULT_OK) {
             	if(mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
     				mGoogleApiClient.connect();
     			}
             }
             break;
     }
	}
	
	
	/**
	 * 获取google 谷歌登录验证id
	 */
	public String getGoogleAppId(Activity context) {

		String googleAppid = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			
			// The app id comes from manifest meta-data; if the package lookup fails, the empty
			// string is returned.
			googleAppid = ai.metaData.getString("com.google.android.gms.games.APP_ID");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return googleAppid;
	}
	
	/**
	 * 谷歌登录(授权)
	 */
	public void loginGoogle() {
		if (!mResolvingError) {
			// Disconnecting first makes onConnected run again, so each login fetches a fresh
			// token.
			if (mGoogleApiClient.isConnected()) {
				Log.e("GoogleGame", "isConnected");
				mGoogleApiClient.disconnect();
			}
			mGoogleApiClient.connect();
		}
	}
	

	public void logout() {
		if (mGoogleApiClient != null) {
			if(mGoogleApiClient.isConnected()){
				// Clears the chosen account before disconnecting; dropping the instance makes
				// getInstance(Activity) build a new client. Nothing happens unless the client is
				// connected.
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.disconnect();
				instance = null;
			}
		}
	}

}
