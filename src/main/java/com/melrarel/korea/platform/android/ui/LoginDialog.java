/*
 * Shows the login chooser and runs the Google and Facebook sign-in flows, handing each provider
 * token to MelrarelClient. A Google click records the auth type, registers a permission callback
 * and requests READ_PHONE_STATE. When that is granted, it shows a spinner, registers a second
 * callback and connects GoogleApiClient. onConnected then requests GET_ACCOUNTS, and the later
 * callback fetches a token on a worker thread and calls loadUser. A Facebook click leads to
 * logInWithReadPermissions, and the host activity must forward results to onActivityResult so the
 * CallbackManager can deliver the LoginResult.
 */
package com.melrarel.korea.platform.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.lanberix.joycell.sdk.ui.FunLoginActivity;
import com.lanberix.joycell.sdk.util.FunErrorCode;
import com.lanberix.joycell.sdk.util.RUtils;
import com.melrarel.korea.platform.android.AuthListener;
import com.melrarel.korea.platform.android.MelrarelSDK;
import com.melrarel.korea.platform.android.net.AuthType;
import com.melrarel.korea.platform.android.net.MelrarelClient;
import com.melrarel.korea.platform.android.permission.PermissionCallBack;
import com.melrarel.korea.platform.android.permission.PermissionUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Login chooser. MelrarelSDK.Option.loginType bits select the buttons: 1 is Melrarel, 4 is Google, 8 is
 * Facebook. For example, loginType 5 shows Melrarel and Google only.
 */
public class LoginDialog extends AbstractDialog  implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "LoginDialog";
	/**
	 * Shared instance. A two-argument getInstance call with the same context keeps it and ignores
	 * the listener; another context (the game's activity was recreated) makes a new one.
	 */
	private static LoginDialog mInstance = null;
	private boolean mLoginFlag = false;
	/**
	 * Set by loginGoogle or loginFacebook; the permission callback in initPermission reads it to
	 * choose a branch.
	 */
	private String mAuthType;

	private RelativeLayout mLoginRelativeLayout;
	private ImageButton btnMelrarel;
	private ImageButton btnGoogle;
	private ImageButton btnFacebook;
	private ImageView mBannerSpinner;

	private AuthListener mAuthListener;
	/**
	 * The constructor casts the context, so a non-Activity context throws ClassCastException.
	 */
	private Activity mActivity;

	/** google */
	private GoogleApiClient mGoogleApiClient;
	private static String OAUTH_CLIENT_NAME = "네이버 아이디로 로그인";

	/** facebook */
	private LoginManager mLoginManager;
	/**
	 * Both Facebook objects stay null unless the Facebook bit is set in loginType, which is why
	 * they are null-checked before use.
	 */
	private CallbackManager mCallbackManager;

	private static final List<String> permissions = Arrays.asList("public_profile", "email");

	public LoginDialog(Context context, AuthListener listener) {
		super(context);
		mAuthListener = listener;
		mActivity 	 = (Activity) context;
	}

	/**
	 * get dialog call when new call
	 */
	public static LoginDialog getInstance() {
		// Returns null until the two-argument getInstance has run.
		return mInstance;
	}

	/**
	 * get new instance
	 * @param context
	 * @param listener
	 * @return
	 */
	public static synchronized LoginDialog getInstance(Context context, AuthListener listener) {
		// This compares references, so only the very same activity object reuses the instance.
		if (mInstance == null || mInstance.mActivity != context) {
			Log.w(TAG, "LoginDialog getInstance");
			mInstance = new LoginDialog(context, listener);
		}
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the provider clients before any button can be clicked. initView must follow
		// setContentView so that its lookups find the views.
		initNaver_Google_fb();
		setContentView(RUtils.layout(getContext(), "dialog_login"));
		initView();
	}

	private void initPermission(){
		// Get permission for google or facebook login
		PermissionUtil.getInstance().initialize(mActivity, new PermissionCallBack() {
			@Override
			public void callBack(boolean isAllow) {
				if(isAllow){
					// A denied permission does nothing, and the spinner is not started.
					if(AuthType.google.equalsName(mAuthType)){		// google login
						// play animation
				        playAnimation();

				        // connect google service

						if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
									Log.w(TAG, "mGoogleApiClient.disconnect()");
									// Disconnecting first makes the connect below a fresh
									// connection, so onConnected fires again.
									mGoogleApiClient.disconnect();
						}
							// Called before connect, so its callback is the most recent one given
							// to PermissionUtil when onConnected requests GET_ACCOUNTS.
							initGooglePermission();
							mGoogleApiClient.connect();
					}else if(AuthType.facebook.equalsName(mAuthType)){		// facebook login
						if(mCallbackManager != null && mLoginManager != null){
							// call
							mLoginManager.logInWithReadPermissions(mActivity, Arrays.asList("user_friends"));
						}
					}
				}
			}
		});
	}

	private void initGooglePermission(){
		PermissionUtil.getInstance().initialize(mActivity, new PermissionCallBack() {
			@Override
			public void callBack(boolean isAllow) {
				if(isAllow){
						// getToken blocks on the network and may not run on the main thread, hence
						// the worker task.
						new AsyncTask<Void, Void, String>(){
							protected String doInBackground(Void... params) {
								String token = "";
								// GoogleAuthUtil expects scopes written as "oauth2:" followed by
								// the scope names.
								String scope= "oauth2:profile";
								try{
									token = GoogleAuthUtil.getToken(getContext().getApplicationContext(),
											Plus.AccountApi.getAccountName(mGoogleApiClient), scope);
								}catch(IOException e){
									// Failures are reported to mAuthListener from the worker
									// thread, and the token stays empty.
									mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, "network", e.getLocalizedMessage());
								}catch(GoogleAuthException e) {
									mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, "network", e.getLocalizedMessage());
								}catch(Exception e){
									mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, "network", e.getLocalizedMessage());
								}
								return token;
							};
							@Override
							protected void onPostExecute(String result) {
								// An empty result means getToken failed, so loadUser is skipped.
								if(!TextUtils.isEmpty(result)){
									Log.w(TAG, "google token received");
									loadUser(mActivity, AuthType.google.toString(), result);
									// The spinner is stopped only on success; a failed token fetch
									// leaves it showing.
									stopAnimation();
								}
							};
						}.execute();
				}
			}
		});
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void playAnimation(){
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(), RUtils.anim(getContext(),"rotate"));

		// Each call creates a new spinner view and adds it centered in the login layout.
		mBannerSpinner = new ImageView(getContext());
		mBannerSpinner.setImageResource(RUtils.drawable(getContext(),"spinner"));
		mBannerSpinner.startAnimation(mAnimation);
		// set layout params
		RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsProgressBar.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoginRelativeLayout.addView(mBannerSpinner, paramsProgressBar);
	}

	private void stopAnimation()
	{
		// The null check turns a second call into a no-op, so onKeyDown and onPostExecute can both
		// call it.
		if(mBannerSpinner != null){
			mBannerSpinner.clearAnimation();
			mLoginRelativeLayout.removeView(mBannerSpinner);
			mBannerSpinner = null;
		}
	}

	/**
	 * init google and facebook
	 */
	private void initNaver_Google_fb(){
		// With loginType 5, 5 & 4 = 4 builds the Google client and 5 & 8 = 0 leaves the Facebook
		// fields null.
		if((MelrarelSDK.Option.loginType & MelrarelSDK.Option.LOGIN_TYPE_GOOGLE) != 0){
			initGoogleApiClient();
		}
		if((MelrarelSDK.Option.loginType & MelrarelSDK.Option.LOGIN_TYPE_FACEBOOK) != 0){
			/** facebook */
			mCallbackManager = CallbackManager.Factory.create();
			mLoginManager = LoginManager.getInstance();
			mLoginManager.registerCallback(mCallbackManager,
			    new FacebookCallback<LoginResult>() {
			        @Override
			        public void onSuccess(LoginResult loginResult) {
			        	// The whole LoginResult goes to loadUser as the token object, unlike
			        	// Google's string token.
			        	loadUser(mActivity, AuthType.facebook.toString(), loginResult);
			        }

					@Override
					public void onCancel() {
						Log.w(TAG, "----fb onCancel---");
						mAuthListener.onCancel();
					}

					@Override
					public void onError(FacebookException error) {
						mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, "network", error.getMessage());
					}
			    });
		}
	}

	private void initGoogleApiClient(){
		// Registers this dialog for connection callbacks, so onConnected, onConnectionSuspended
		// and onConnectionFailed below drive the Google flow.
		mGoogleApiClient = new GoogleApiClient.Builder(getContext())
		.addConnectionCallbacks(LoginDialog.this)
		.addOnConnectionFailedListener(LoginDialog.this).addApi(Plus.API).addScope(new Scope("profile")).build();
	}

	private void initView() {
		mLoginRelativeLayout = (RelativeLayout)findViewById(RUtils.id(getContext(), "fun_login_relativelayout"));
		// melrarel sdk login
		btnMelrarel = (ImageButton)findViewById(RUtils.id(getContext(), "btnMelrarel"));
		// Each button is wired when its bit is set in loginType, and hidden otherwise.
		if((MelrarelSDK.Option.loginType & MelrarelSDK.Option.LOGIN_TYPE_MELRAREL) != 0){
			btnMelrarel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loginMelrarel();
				}
			});
		}else{
			btnMelrarel.setVisibility(View.GONE);
		}
		// google login
		btnGoogle = (ImageButton)findViewById(RUtils.id(getContext(), "btnGoogle"));
		if((MelrarelSDK.Option.loginType & MelrarelSDK.Option.LOGIN_TYPE_GOOGLE) != 0){
			btnGoogle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loginGoogle();
				}
			});
		}else{
			btnGoogle.setVisibility(View.GONE);
		}
		// facebook login
		btnFacebook = (ImageButton)findViewById(RUtils.id(getContext(), "btnFacebook"));
		if((MelrarelSDK.Option.loginType & MelrarelSDK.Option.LOGIN_TYPE_FACEBOOK) != 0){
			btnFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loginFacebook();
				}
			});
		}else{
			btnFacebook.setVisibility(View.GONE);
		}
	}

	/**
	 * invoke melrarel login
	 */
	private void loginMelrarel() {
		Log.w(TAG, "Melrarel login");
		// The static callback must be set before the activity starts so it can report to
		// mAuthListener.
		FunLoginActivity.setOnLoginCallBack(mAuthListener);
		Intent intent = new Intent(getContext(), FunLoginActivity.class);
		getContext().startActivity(intent);

	}

	/**
	 * invoke google login request
	 */
	private void loginGoogle() {
		Log.w(TAG, "Google login");
		mAuthType = AuthType.google.toString();
		// The callback is registered before the request so that the grant result reaches it.
		initPermission();
		PermissionUtil.getInstance().getPermission(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * invoke facebook login request
	 */
	private void loginFacebook(){
		Log.w(TAG, "Facebook login");
		mAuthType = AuthType.facebook.toString();
		initPermission();
		PermissionUtil.getInstance().getPermission(Manifest.permission.READ_PHONE_STATE);
	}
	/**
	 * Do logout by oauth authorization type(melrarel, google, naver, facebook, tstore)
	 */
	public void logout() {
		// Branches on MelrarelClient's stored auth type; naver and melrarel only log.
		if(AuthType.facebook.equalsName(MelrarelClient.getInstance().getAuthType())){
			Log.w(TAG, "facebook logout");
			logoutFacebook();
		}
		else if(AuthType.google.equalsName(MelrarelClient.getInstance().getAuthType())){
			Log.w(TAG, "google logout");
			logoutGoogle();
		}
		else if(AuthType.naver.equalsName(MelrarelClient.getInstance().getAuthType())){
			Log.w(TAG, "naver logout");
		}
		else if(AuthType.tstore.equalsName(MelrarelClient.getInstance().getAuthType())){	// for tstore
			Log.w(TAG, "tstore logout");
			logoutTstore();
		}
		else if(AuthType.melrarel.equalsName(MelrarelClient.getInstance().getAuthType())){
			Log.w(TAG, "Melrarel logout");
		}
		// mAuthListener is notified for every auth type. initPermission then registers a new
		// callback using whatever mAuthType is currently set.
		mAuthListener.onLogout();
		initPermission();
	}

	/**
	 *  Logout facebook
	 */
	private void logoutFacebook(){
		if(mLoginManager != null){
			mLoginManager.logOut();
		}
	}

	/**
	 * Logout google
	 */
	private void logoutGoogle(){
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// Clearing the default account makes the next Google sign-in ask for an account again,
			// and a new client replaces the disconnected one.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			Log.w(TAG, "logoutGoogle");
			initGoogleApiClient();
		}
	}

	/**
	 * logout tstore
	 */
	private void logoutTstore(){
	}
	
	/**
	 * Request code RC_SIGN_IN is the Google resolution started in onConnectionFailed. Any other
	 * code is passed to the Facebook CallbackManager, but only when the result is RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent results) {
		switch(requestCode) {
		case MelrarelSDK.RC_SIGN_IN:
			if (resultCode == Activity.RESULT_OK) {
				// Skips connect while a connection attempt is already under way.
				if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
			break;
		default:
			if (resultCode == Activity.RESULT_OK) {
				if(mCallbackManager != null){
					mCallbackManager.onActivityResult(requestCode, resultCode, results);
				}
			}
			break;
		}
	}

	/**
	 * load user informantion
	 */
	private void loadUser(final Activity activity, String authType, Object oauthToken) {
		// The wrapper forwards success, failure and cancel from MelrarelClient to mAuthListener.
		MelrarelClient.getInstance().initialize(activity, authType, oauthToken, new AuthListener() {
			@Override
			public void onSuccess(String token, String loginType) {
				mAuthListener.onSuccess(token, loginType);
			}
			@Override
			public void onFailure(int code,String msg, String description) {
				mAuthListener.onFailure(code, msg, description);
			}
			@Override
			public void onCancel() {
				mAuthListener.onCancel();
			}
			// Logout is not forwarded from MelrarelClient; logout() notifies mAuthListener itself.
			@Override
			public void onLogout() {

			}
		});
		// Runs on the same shared client that initialize has just configured with this token and
		// listener.
		MelrarelClient.getInstance().PostExecute();
	}

	/**
	 * google connect failed
	 */
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				// RC_SIGN_IN matches its case in onActivityResult, which reconnects after the user
				// resolves the problem.
				result.startResolutionForResult(mActivity, MelrarelSDK.RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		} else {
			// getErrorDialog can return null, and then nothing is shown.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivity, MelrarelSDK.RC_SIGN_IN);
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	/**
	 * google connected
	 */
	public void onConnected(Bundle connectionHint) {
		// The answer reaches the callback registered by initGooglePermission, which fetches the
		// token.
		PermissionUtil.getInstance().getPermission(Manifest.permission.GET_ACCOUNTS);
	}

	/**
	 * google connect suspended
	 */
	public void onConnectionSuspended(int cause) {
		// Reconnects straight away, and onConnected then requests GET_ACCOUNTS again.
		mGoogleApiClient.connect();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// Removes the login spinner if a sign-in is under way, before the dialog is dismissed.
			if (mBannerSpinner != null){
				stopAnimation();
			}
			dismiss();
			mAuthListener.onCancel();
			// Returns false after dismissing the dialog and reporting cancel to mAuthListener.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
