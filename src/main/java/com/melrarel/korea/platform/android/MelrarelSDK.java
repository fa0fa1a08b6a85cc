/*
 * Singleton that drives login, logout, policy, exit and notice dialogs and a floating view for one
 * game activity. initialize must come first, and most entry points, such as showLoginDialog,
 * logout and the exit and notice dialogs, only log a warning until then. Every login outcome,
 * whether from the dialog or from a quiet stored-token login, passes through mAuthListener. That
 * listener sets the login flag and forwards to the game's SessionCallback, and the flag decides
 * whether onResume shows the floating view. Dialogs are shown from a Handler message, so they
 * appear on a later pass of the current thread's looper rather than inside the call.
 */
package com.melrarel.korea.platform.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.lanberix.joycell.sdk.util.HWPreferences;
import com.melrarel.korea.platform.android.gcm.Gcm;
import com.melrarel.korea.platform.android.mode.NoticeMode;
import com.melrarel.korea.platform.android.net.AuthType;
import com.melrarel.korea.platform.android.net.MelrarelClient;
import com.melrarel.korea.platform.android.permission.PermissionUtil;
import com.melrarel.korea.platform.android.ui.ExitDialog;
import com.melrarel.korea.platform.android.ui.LoginDialog;
import com.melrarel.korea.platform.android.ui.NoticeWebViewDialog;
import com.melrarel.korea.platform.android.ui.PolicyDialog;
import com.melrarel.korea.platform.android.util.PreferenceUtil;
import com.melrarel.korea.platform.android.widget.FloatView;

public class MelrarelSDK {

    private static final String TAG = "MelrarelSDK";

    public static final int    RC_SIGN_IN     = 0;

    public String mAppId;
    public String mAppkey;


    private   static MelrarelSDK mInstance = null;
    private   static boolean      mIsInitialize = false;
    private   FloatView           mFloatView;
    private   SessionCallback     mSessionCallback;
    private Activity              mContext;
    private PreferenceUtil        mPref;
    /**
     * True between a successful login and a logout; showMelrarelUI reads it.
     */
    private boolean               mLoginFlag      = false;

    /**
     * Shared sink for login results, both from the login dialog and from the quiet login in
     * showLoginDialog. Each method forwards to mSessionCallback, which initialize requires to be
     * non-null.
     */
    private AuthListener mAuthListener = new AuthListener() {
        @Override
        public void onSuccess(String gid, String fid) {

            // The dialog is dismissed only if it is still showing, since a quiet login never opens
            // it.
            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                mLoginDialog.dismiss();
            }


            setLoginFlag(true);
            mSessionCallback.onSessionSuccess(gid, fid);


        }

        @Override
        public void onFailure(int errorCode, String errorCodeMsg, String errorMsg) {
            mSessionCallback.onFailure(errorCode, errorMsg);


        }

        @Override
        public void onCancel() {

            mSessionCallback.onSessionCancel();

        }

        @Override
        public void onLogout() {

            setLoginFlag(false);
            mSessionCallback.onSessionLogout();
            // Clearing the stored user and refresh token makes the next showLoginDialog open the
            // dialog instead of trying a quiet login.
            HWPreferences.addData(mContext, "hw_username", "");
            HWPreferences.addData(mContext, "hw_refresh_token", "");

        }
    };

    private LoginDialog         mLoginDialog   = null;
    private PolicyDialog        mPolicyDialog  = null;
    private ExitDialog mExitDialog   = null;

    /**
     * Lazily creates the single instance under the class lock; later calls return the same object.
     */
    public static MelrarelSDK getInstance() {

        if (mInstance == null) {
            synchronized (MelrarelSDK.class) {
                if (mInstance == null) {
                    mInstance = new MelrarelSDK();

                }
            }
        }
        return mInstance;
    }



    /**
     * A null context or session callback throws. A second call for the same activity only logs a
     * warning and keeps the values from the first call; a new activity (the game's was recreated)
     * initializes again, and the dialogs kept for the old one are dropped. initSuccess fires before
     * the float view exists, and showMelrarelUI tolerates a null view.
     */
    public void initialize(final Activity context, final String appid, final String appkey, final CallBack initCallBack, final SessionCallback sessionCallback) {

        if (context == null) {
            throw new NullPointerException("Context is null!!");
        }

        if (sessionCallback == null) {
            throw new NullPointerException("sessionCallback is null!!");
        }

        if (mIsInitialize && context == mContext) {
            Log.w(TAG, "SDK has been initialize");
        } else {

            mIsInitialize        = true;
            mAppId               = appid;
            mAppkey              = appkey;
            mContext             = context;
            mPolicyDialog        = null;
            mExitDialog          = null;
            mSessionCallback     = sessionCallback;
            mPref = new PreferenceUtil(context);
            FacebookSdk.sdkInitialize(context);
            initCallBack.initSuccess();
            mFloatView = new FloatView(context);


        }
    }


    /**
     * Passes straight to MelrarelClient with no init check, so it can run before initialize.
     */
    public void initNotice(Context context, Object... params) {

        MelrarelClient.getInstance().initNotice(context, params);
    }



    /**
     * If no policy agreement is stored (an empty or null value), the policy dialog is shown
     * instead of logging in. Otherwise the login work runs on a later Handler message.
     */
    public void showLoginDialog() {

        if (!mIsInitialize) {
            Log.w(TAG, "SDK not init");
            return;
        }

        if (!TextUtils.isEmpty(mPref.getAgreePolicy())) {


            @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {

                    String user = HWPreferences.getData(mContext, "hw_username");
                    String refreshToken = HWPreferences.getData(mContext, "hw_refresh_token");
                    // a stored user with a refresh token logs in quietly, otherwise the login dialog is shown
                    if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(refreshToken)) {
                        MelrarelClient.getInstance().initialize(mContext, AuthType.quick.toString(), true, new AuthListener() {
                            @Override
                            public void onSuccess(String token, String fid) {

                                mAuthListener.onSuccess(token, fid);

                            }

                            @Override
                            public void onFailure(int errorCode, String errorCodeMsg, String errorMsg) {


                                // The failure codes P1111 and network keep the stored credentials,
                                // so the next showLoginDialog tries the quiet login again. Any
                                // other code clears them, so the next call opens the login dialog.
                                if (!errorCodeMsg.equals("P1111") && !errorCodeMsg.equals("network")) {

                                    HWPreferences.addData(mContext, "hw_username", "");
                                    HWPreferences.addData(mContext, "hw_refresh_token", "");
                                }
                                mAuthListener.onFailure(errorCode, errorCodeMsg, errorMsg);
                            }

                            @Override
                            public void onCancel() {

                                mAuthListener.onCancel();
                            }

                            @Override
                            public void onLogout() {

                                mAuthListener.onLogout();
                            }
                        });
                        MelrarelClient.getInstance().PostExecute(true);
                    } else {
                        // The old dialog reference is dropped, and getInstance is asked again with
                        // the current activity and listener.
                        if (mLoginDialog != null) {
                            mLoginDialog = null;
                        }

                        mLoginDialog = LoginDialog.getInstance(mContext, mAuthListener);
                        mLoginDialog.show();
                    }
                    return true;
                }
            });
            handler.sendEmptyMessage(0);
        } else {

            showPolicyDialog(mPref);
        }
    }

    /**
     * One PolicyDialog is reused until initialize resets it, and the pref passed on the first call
     * stays bound to it. Unlike the other dialog methods, there is no init check here.
     */
    public void showPolicyDialog(final PreferenceUtil pref) {


        @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                if (mPolicyDialog == null) {
                    mPolicyDialog = new PolicyDialog(mContext, pref);
                }
                mPolicyDialog.show();
                return true;
            }
        });
        handler.sendEmptyMessage(0);
    }


    /**
     * For a quick stored-token login, the credentials are cleared here and the listener's onLogout
     * runs directly. For other types, logout is delegated to the login dialog, and nothing happens
     * if no dialog was ever created.
     */
    public void logout() {
        if (!mIsInitialize) {
            Log.w(TAG, "SDK not init");
            return;
        }
        if (AuthType.quick.equalsName(MelrarelClient.getInstance().getAuthType())) {
            HWPreferences.addData(mContext, "hw_username", "");
            HWPreferences.addData(mContext, "hw_refresh_token", "");
            mAuthListener.onLogout();
        } else {
            if (mLoginDialog != null) {
                mLoginDialog.logout();
            }
        }
    }

    public void showExitDialog() {

        if (!mIsInitialize) {
            Log.w(TAG, "SDK not init");
            return;
        }
        @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The exit dialog is created once per initialize and then reused.
                if (mExitDialog == null) {
                    mExitDialog = new ExitDialog(mContext);
                }
                mExitDialog.show();
                return true;
            }
        });
        handler.sendEmptyMessage(0);
    }

    public void showNoticeDialog() {
        if (!mIsInitialize) {
            Log.w(TAG, "SDK not init");
            return;
        }
        loadNotice();
    }

    private void loadNotice() {
        @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                NoticeMode notice = NoticeMode.getInstance().getNotice();
                // The dialog opens only when a notice exists and has non-empty content or a
                // non-empty link. Example: empty content with a non-empty link opens it, while
                // both null or empty shows nothing.
                if (notice == null || ((notice.getContent() == null || notice.getContent().length() <= 0) && (notice.getLink() == null || notice.getLink().length() <= 0))) {
                }else{
                    NoticeWebViewDialog noticeWebViewDialog = new NoticeWebViewDialog(mContext);
                    noticeWebViewDialog.show();
                }
                return true;
            }
        });
        handler.sendEmptyMessage(0);
    }

    public void showMelrarelUI() {


        // The float view shows only after a successful login. hideMelrarelUI hides it without
        // checking the flag.
        if (getLoginFlag()) {

            if (mFloatView != null) {
                mFloatView.show();
            }
        }
    }

    public void hideMelrarelUI() {


        if (mFloatView != null) {
            mFloatView.hide();


        }
    }


    /**
     * This needs initialize to have run, because it reads through mContext. Only facebook, google
     * and melrarel are mapped, and any other stored value, including an empty one, returns null.
     */
    public AuthType GetAuthType() {
        // Reads key hw_AuthType from the private store hw_platform_store; a missing key yields an
        // empty string.
        SharedPreferences pref = mContext.getSharedPreferences("hw_platform_store", Context.MODE_PRIVATE);
        String type = pref.getString("hw_AuthType", "");
        Log.e(TAG, "authType:" + type);
        if (AuthType.facebook.equalsName(type)) {
            return AuthType.facebook;
        } else if (AuthType.google.equalsName(type)) {
            return AuthType.google;
        } else if (AuthType.melrarel.equalsName(type)) {
            return AuthType.melrarel;
        } else {
            return null;
        }
    }

    /**
     * A null or empty sender id skips registration; errors from registration are printed and
     * swallowed.
     */
    private void registrationGCM(String senderId) {

        if (!TextUtils.isEmpty(senderId)) {
            Gcm gcm = new Gcm(mContext);

            try {

                gcm.registration(senderId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean getLoginFlag() {
        return mLoginFlag;
    }

    private void setLoginFlag(boolean flag) {
        mLoginFlag = flag;
    }


    /**
     * Shows the float view again after a pause, subject to the login flag.
     */
    public void onResume() {
        if (!mIsInitialize) {
            Log.w(TAG, "SDK not init");
            return;
        }
        showMelrarelUI();
    }

    public void onPause() {
        if (!mIsInitialize) {
            Log.w(TAG, "SDK not init");
            return;
        }
        hideMelrarelUI();



    }

    /**
     * No init check here. The view is destroyed and dropped, so showMelrarelUI does nothing until
     * an initialize with a different activity creates a new one.
     */
    public void onDestroy() {
        if (mFloatView != null) {
            mFloatView.destroy();
        }
        mFloatView = null;
    }

    /**
     * Only the login dialog receives activity results, and only once it has been created.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        if (mLoginDialog != null) {

            mLoginDialog.onActivityResult(requestCode, responseCode, intent);
        }


    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (!mIsInitialize) {
            Log.w(TAG, "SDK not init");
            return;
        }

        // Permission results go to the shared PermissionUtil once the SDK is initialized.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    /**
     * Static settings; loginType is a bit mask of the LOGIN_TYPE values. The default 13 is 1 + 4 +
     * 8 (melrarel, google and facebook), leaving out naver (2).
     */
    public static class Option {


        public static final int LOGIN_TYPE_DEFAULT  = 13;  // melrarel + google + facebook
        public static final int LOGIN_TYPE_MELRAREL    = 1;
        public static final int LOGIN_TYPE_NAVER    = 2;
        public static final int LOGIN_TYPE_GOOGLE   = 4;
        public static final int LOGIN_TYPE_FACEBOOK = 8;


        public static final int PUSH_TOOL_LiveOps        = 1;


        public static final int TRACKING_TOOL_AD_BRIX      = 2;
        public static int loginType  = LOGIN_TYPE_DEFAULT;
        public static int exitDialogBanner = 0;     //종료 다이얼로그 배너 유뮤
        public static int trackingTool     = 0;     // 트래킹 툴
        public static int pushTool         = 0;     // 푸쉬 툴
        public static int notificationSmallIcon = 0;
        public static int notificationLargeIcon = 0;

    }
}
