/*
 * Exchanges a Facebook or Google sign-in, or a stored refresh token, for the platform's own tokens
 * by posting a signed form to the authorization endpoint. It saves the returned tokens in
 * preferences and reports the result to an AuthListener. It also fetches pop-up and exit notices,
 * and opens web-view dialogs for the user center, feedback, password recovery and terms.
 * initialize must run before PostExecute, because getHWSign and getHWExtData read the credential,
 * server name and context back from fields. Each sign is a lowercase MD5 over key=value pairs in
 * alphabetical key order, with the app key appended after '#'.
 */
package com.melrarel.korea.platform.android.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.lanberix.joycell.sdk.ui.HWWebViewCallback;
import com.lanberix.joycell.sdk.util.FunErrorCode;
import com.lanberix.joycell.sdk.util.HWPreferences;
import com.lanberix.joycell.sdk.util.HWUtils;
import com.lanberix.joycell.sdk.util.JsonObjectCoder;
import com.lanberix.joycell.sdk.util.RUtils;
import com.dravalix.PlatformInterface;
import com.melrarel.korea.platform.android.AuthListener;
import com.melrarel.korea.platform.android.NoticeCallBack;
import com.melrarel.korea.platform.android.MelrarelSDK;
import com.melrarel.korea.platform.android.http.FuncellResponseCallback;
import com.melrarel.korea.platform.android.http.HttpUtils;
import com.melrarel.korea.platform.android.mode.EveMode;
import com.melrarel.korea.platform.android.mode.ExitMode;
import com.melrarel.korea.platform.android.mode.NoticeMode;
import com.melrarel.korea.platform.android.ui.DefaultWebViewDialog;
import com.melrarel.korea.platform.android.ui.WebViewManager;
import com.melrarel.korea.platform.android.ui.WebViewManagerImpl;
import com.melrarel.korea.platform.android.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MelrarelClient {

    private String TAG = "MelrarelClient";

    /**
     * Created lazily by getInstance and held statically, so every caller in the process shares the
     * same fields and notice flags.
     */
    private static MelrarelClient mInstance = null;

    private Context mContext;

    private String mAuthServer;

    private AuthListener mAuthListener;

    /**
     * Set only when initialize receives a LoginResult; the facebook branches dereference it, so it
     * must be present before PostExecute runs with a facebook server name.
     */
    private LoginResult mLoginResult;

    /**
     * Set to true for any Boolean passed to initialize, including Boolean.FALSE.
     */
    private boolean mAutoLoginFlag = false;

    /**
     * Guard flags that keep load from storing a notice type twice; the shown code never resets
     * them, so later notice fetches on this instance cannot replace an earlier one.
     */
    private boolean mSdk_PopFlag = false;

    private boolean mSdk_ExitFlag = false;

    /**
     * Base64-encoded and sent as the password for the google grant, both in postData and in the
     * sign string.
     */
    private String mGoogleAccessToken;

    /**
     * Wire names matched against each notice entry's "type" field; load compares them with
     * equalsIgnoreCase, while equalsName is case-sensitive.
     */
    public enum NoticeType {
        sdk_pop("sdk_pop"), sdk_exit("sdk_exit");

        private final String name;

        private NoticeType(String s) {
            name = s;
        }

        /**
         * A null argument returns false instead of throwing.
         */
        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 单例获取实例
     */
    public static synchronized MelrarelClient getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (mInstance == null) {
            mInstance = new MelrarelClient();
        }
        return mInstance;
    }


    /**
     * The runtime type of object selects the credential: String for google, LoginResult for
     * facebook, Boolean for auto-login. Any other type, or null, stores no credential, and values
     * from an earlier call stay in place.
     */
    public void initialize(Context context, String authServer, Object object, AuthListener authListener) {
        mContext = context;
        mAuthServer = authServer;
        mAuthListener = authListener;

        if (object instanceof String) {                        // google 平台
            mGoogleAccessToken = (String) object;

        } else if (object instanceof LoginResult) {            // facebook  平台
            mLoginResult = (LoginResult) object;

        } else if (object instanceof Boolean) {                // 自动登录
            mAutoLoginFlag = true;
        }
    }

    /**
     * facebook google登录发送服务端认证地址
     */

    public void PostExecute() {
        // Third-party grant: the channel comes from the WWS_CHANNEL manifest metadata and cp_id
        // from the SDK singleton.
        String hw_platform = Tools.getMetadata(mContext, "WWS_CHANNEL");
        String cpId = MelrarelSDK.getInstance().mAppId;

        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("cp_id", cpId);
        postData.put("grant_type", "third");

        // For facebook the username is "facebook:" plus the token's user id, and the password is
        // the Base64 of the access token.
        if (AuthType.facebook.equalsName(mAuthServer)) {
            String accesstoken = mLoginResult.getAccessToken().getToken();
            String uid = mLoginResult.getAccessToken().getUserId();
            postData.put("password", HWUtils.stringToBase64(accesstoken));
            postData.put("username", "facebook:" + uid);


        } else if (AuthType.google.equalsName(mAuthServer)) {
            postData.put("password", HWUtils.stringToBase64(mGoogleAccessToken));
            // The google username is the bare prefix with no id; only the token identifies the
            // account.
            postData.put("username", "google:");

        } else if (AuthType.naver.equalsName(mAuthServer)) {


        }
        postData.put("platform", hw_platform);
        // false selects the third-grant branch of getHWSign, which must rebuild exactly these
        // fields in alphabetical order; a field added here without a matching part in the sign
        // string will make the two differ.
        postData.put("sign", getHWSign(cpId, hw_platform, false));
        postData.put("ext_data", getHWExtData(hw_platform));

        // Only the key names are logged, so tokens and the sign stay out of the log.
        HWUtils.logError(TAG, "postData keys = " + postData.keySet());


        // The body goes to AnalyticalData, which calls mAuthListener; a failed request is a network failure.
        HttpUtils.getInstance(mContext).post(
                String.valueOf(System.currentTimeMillis()), Urls.REGIST_URL_DOMIAN, postData, new FuncellResponseCallback() {

                    @Override
                    public void onErrorResponse(String error) {
                        // A transport failure is reported with the reason "network" and the HTTP
                        // layer's error text.
                        mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, "network", error);
                    }

                    @Override
                    public void onResponse(String response) {
                        AnalyticalData(response);
                    }
                });
    }


    /**
     * 自动登录发送服务端认证地址
     */
    public void PostExecute(boolean autoLoginFlag) {
        // false falls through to the third-party grant.
        if (!autoLoginFlag) {
            PostExecute();
        } else {
            String hw_platform = Tools.getMetadata(mContext, "WWS_CHANNEL");
            String cpId = MelrarelSDK.getInstance().mAppId;

            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("cp_id", cpId);
            // Quick grant: reuses the refresh token and username that AnalyticalData saved after
            // the last successful login.
            postData.put("grant_type", "quick");
            postData.put("refresh_token", HWPreferences.getData(mContext, "hw_refresh_token"));
            postData.put("username", HWPreferences.getData(mContext, "hw_username"));

            postData.put("platform", hw_platform);
            // true makes getHWSign read the same two preference keys, so both must be unchanged
            // between these lines and the sign call.
            postData.put("sign", getHWSign(cpId, hw_platform, autoLoginFlag));
            postData.put("ext_data", getHWExtData(hw_platform));

            HWUtils.logError(TAG, "postData keys = " + postData.keySet());

            HttpUtils.getInstance(mContext).post(
                    String.valueOf(System.currentTimeMillis()), Urls.REGIST_URL_DOMIAN, postData, new FuncellResponseCallback() {

                        @Override
                        public void onErrorResponse(String error) {
                            // Same network-failure reporting as the third-party grant.
                            mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, "network", error);
                        }

                        @Override
                        public void onResponse(String response) {
                            AnalyticalData(response);
                        }
                    });
        }
    }

    /**
     * Parses the authorization response and calls exactly one listener method. Empty input fails
     * as "network"; otherwise only error_code "P1111" counts as success. For example,
     * {"error_code":"P1111","data":{"access_token":"a","fid":"7",...}} leads to
     * onSuccess("a","7"), and {"error_code":"E9","message":"bad"} leads to
     * onFailure(LOGIN_FAIL,"E9","bad").
     */
    private void AnalyticalData(String result) {
        if (TextUtils.isEmpty(result)) {
            mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, "network", result);
        } else {
            Map<String, Object> responseDataMap = (Map<String, Object>) JsonObjectCoder.decode(result, null);
            String errorCode = "";
            String errorMsg = "";
            // The raw-text search can match the key name anywhere, even inside a value; the map
            // lookup then decides, and a missing or null entry leaves the empty string.
            if (result.indexOf("error_code") >= 0) {
                if (responseDataMap.get("error_code") == null) {
                    errorCode = "";
                } else {
                    errorCode = responseDataMap.get("error_code").toString();
                }

            }
            if (result.indexOf("message") >= 0) {
                if (responseDataMap.get("message") == null) {
                    errorMsg = "";
                } else {
                    errorMsg = responseDataMap.get("message").toString();
                }
            }

            if ("P1111".equals(errorCode)) {

                // The data object is read as a string map; a success response without "data" would
                // throw on the next line.
                Map<String, String> successDataMap = (Map<String, String>) responseDataMap.get("data");

                String hw_access_token = successDataMap.get("access_token");
                String hw_refresh_token = successDataMap.get("refresh_token");
                String guestUserName = successDataMap.get("username");
                String password = successDataMap.get("password");
                String fid = successDataMap.get("fid");

                //成功登录要保存 用户名   refresh_token   access_token
                HWPreferences.addData(mContext, "hw_username", guestUserName);
                // Each successful login clears hw_account and overwrites the stored username and
                // both tokens, which the quick grant and userCenter read later.
                HWPreferences.addData(mContext, "hw_account", "");
                HWPreferences.addData(mContext, "hw_access_token", hw_access_token);
                HWPreferences.addData(mContext, "hw_refresh_token", hw_refresh_token);

                //保留上次登录的平台信息
                if (AuthType.facebook.equalsName(mAuthServer)) {
                    HWPreferences.addData(mContext, "hw_AuthType", AuthType.facebook.toString());
                } else if (AuthType.google.equalsName(mAuthServer)) {
                    HWPreferences.addData(mContext, "hw_AuthType", AuthType.google.toString());
                } else if (AuthType.naver.equalsName(mAuthServer)) {
                    HWPreferences.addData(mContext, "hw_AuthType", AuthType.naver.toString());
                } else if (AuthType.melrarel.equalsName(mAuthServer)) {
                    HWPreferences.addData(mContext, "hw_AuthType", AuthType.melrarel.toString());
                }

                // Called after the preferences are written, so the listener can already read the
                // new tokens.
                mAuthListener.onSuccess(hw_access_token, fid);

            } else {

                mAuthListener.onFailure(FunErrorCode.FUN_ERROR_CODE_LOGIN_FAIL, errorCode, errorMsg);

            }
        }
    }


    /**
     * Builds the string to hash in alphabetical key order. Example for facebook with cp_id 10,
     * platform p and user 42:
     * "cp_id=10&ext_data=E&grant_type=third&password=P&platform=p&username=facebook:42#KEY", then
     * a 32-character lowercase MD5. A server name matching neither provider leaves
     * "...grant_type=third&#KEY".
     */
    private String getHWSign(String cpid, String hw_platform, Boolean loginflag) {
        StringBuilder sign = new StringBuilder();

        sign.append("cp_id=").append(cpid).append("&");
        // ext_data is computed again here, separately from the value posted, so both calls must
        // produce the same text for the sign to match.
        sign.append("ext_data=").append(getHWExtData(hw_platform)).append("&");
        if (loginflag) {           //自动登录  生成sign串
            sign.append("grant_type=quick&");
            sign.append("platform=").append(hw_platform).append("&");
            sign.append("refresh_token=").append(HWPreferences.getData(mContext, "hw_refresh_token")).append("&");
            sign.append("username=").append(HWPreferences.getData(mContext, "hw_username"));

        } else {
            sign.append("grant_type=third&");

            if (AuthType.facebook.equalsName(mAuthServer)) {
                String accesstoken = mLoginResult.getAccessToken().getToken();
                String uid = mLoginResult.getAccessToken().getUserId();
                sign.append("password=").append(HWUtils.stringToBase64(accesstoken)).append("&");
                sign.append("platform=").append(hw_platform).append("&");
                sign.append("username=").append("facebook:" + uid);

            } else if (AuthType.google.equalsName(mAuthServer)) {
                String accesstoken = mGoogleAccessToken;
                sign.append("password=").append(HWUtils.stringToBase64(accesstoken)).append("&");
                sign.append("platform=").append(hw_platform).append("&");
                sign.append("username=").append("google:");

            } else if (AuthType.naver.equalsName(mAuthServer)) {

            }
        }
        // The app key is appended after '#' rather than as a key=value pair, so it is never sent
        // itself.
        sign.append("#").append(MelrarelSDK.getInstance().mAppkey);
        return HWUtils.stringTo32LowerCaseMD5(sign.toString());
    }

    /**
     * Collects device id, OS version, model, network type and platform into JSON, then
     * Base64-encodes the JSON text. appid comes from the Facebook token or from the Google games
     * APP_ID metadata. On JSONException, whatever was already put is still encoded.
     */
    private String getHWExtData(String hw_platform) {

        JSONObject extDataJSONObject = new JSONObject();
        try {

            extDataJSONObject.put("device_id", HWUtils.getImei(mContext));
            extDataJSONObject.put("os", HWUtils.getPhoneVersion());
            extDataJSONObject.put("model", HWUtils.getPhoneModel());
            extDataJSONObject.put("network", HWUtils.getNetType(mContext));
            extDataJSONObject.put("platform", hw_platform);

            if (AuthType.facebook.equalsName(mAuthServer)) {
                String appid = mLoginResult.getAccessToken().getApplicationId();
                extDataJSONObject.put("appid", appid);


            } else if (AuthType.google.equalsName(mAuthServer)) {
                String appid = Tools.getMetadata(mContext, "com.google.android.gms.games.APP_ID");
                extDataJSONObject.put("appid", appid);

            } else if (AuthType.naver.equalsName(mAuthServer)) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HWUtils.stringToBase64(extDataJSONObject.toString());
    }

    /**
     * 返回平台登录类型
     */
    public String getAuthType() {
        // Returns the server name given to initialize, or null before the first call.
        return mAuthServer;
    }


    public void initNotice(final Context context, final Object... params) {
        // Notice endpoint settings come from the eve data JSON, mapped onto EveMode with Gson.
        String data = PlatformInterface.getEveData();
        JSONTokener jsonParser = new JSONTokener(data);
        try {
            JSONObject person = (JSONObject) jsonParser.nextValue();
            EveMode eveMode = new Gson().fromJson(person.toString(), EveMode.class);

            String clientId = PlatformInterface.getClientId();
            // Asks for both notice types in one request; for example, notice "N" and client "c1"
            // give "N?client_id=c1&type=sdk_pop,sdk_exit".
            String noticeUrl = eveMode.getNotice() + "?client_id=" + clientId + "&" + "type=sdk_pop,sdk_exit";
            Log.e(TAG, "noticeUrl:" + noticeUrl);

            HttpUtils.getInstance(context).get(String.valueOf(System.currentTimeMillis()), noticeUrl, new FuncellResponseCallback() {

                // Request failures are ignored, so no notice is stored and no callback runs.
                @Override
                public void onErrorResponse(String error) {
                }

                @Override
                public void onResponse(String response) {
                    load(response, params);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects an object whose "data" string parses as a JSON array of notice entries. Each entry
     * is routed by type into the NoticeMode or ExitMode singleton, and only the first of each type
     * is kept. A JSONException stops the loop, but entries already stored stay.
     */
    private void load(String response, Object... params) {
        if (TextUtils.isEmpty(response)) {
            return;
        }

        JSONTokener jsonParser = new JSONTokener(response);
        String data;
        try {
            JSONObject parentObject = (JSONObject) jsonParser.nextValue();

            data = parentObject.getString("data");
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject temp = (JSONObject) arr.get(i);
                // Only this pop-up path invokes the optional NoticeCallBack passed as the first
                // extra argument to initNotice; storing an exit notice never calls it.
                if (temp.getString("type").equalsIgnoreCase(NoticeType.sdk_pop.toString())) {   //公告弹出框  model
                    if (!mSdk_PopFlag) {
                        NoticeMode notice = new Gson().fromJson(temp.toString(), NoticeMode.class);
                        NoticeMode.getInstance().setNotice(notice);
                        mSdk_PopFlag = true;
                        // 公告加载完成后通过回调通知调用方
                        if (params.length > 0 && params[0] instanceof NoticeCallBack) {
                            NoticeCallBack callBack = (NoticeCallBack) params[0];
                            callBack.callBack();
                        }
                    }
                } else if (temp.getString("type").equalsIgnoreCase(NoticeType.sdk_exit.toString())) {
                    if (!mSdk_ExitFlag) {
                        ExitMode exitMode = new Gson().fromJson(temp.toString(), ExitMode.class);
                        ExitMode.getInstance().setExitMode(exitMode);
                        mSdk_ExitFlag = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void userCenter(Context context) {
        // The query and its sign use the access token saved by the last successful login.
        String hw_access_token = HWPreferences.getData(context, "hw_access_token");
        String cp_id = MelrarelSDK.getInstance().mAppId;
        // Integer.valueOf throws NumberFormatException if the timestamp text is not a valid int.
        int create_time = Integer.valueOf(HWUtils.getTimestamp());

        StringBuilder postData = new StringBuilder();
        postData.append("access_token=").append(hw_access_token).append("&");
        postData.append("cp_id=").append(cp_id).append("&");
        postData.append("time=").append(create_time).append("&");
        postData.append("sign=").append(getUserCenterHWSign(hw_access_token, cp_id, create_time));

        String url = "/member";
        try {
            // Decoding as UTF-8 cannot fail on Android, but the checked exception still has to be
            // caught.
            url = URLDecoder.decode(Urls.FUNCELL_DOMAIN + url, "UTF-8");

            String urls = url + "?" + postData.toString();
            final DefaultWebViewDialog webViewDialog = new DefaultWebViewDialog(context, urls);
            webViewDialog.setOnWebViewCallBack(new HWWebViewCallback() {
                @Override
                public void callBack(String actionParam, String messageParam) {

                    // change_user and relogin both log out; close, normal_close and any other
                    // action only dismiss the dialog, which happens for every action.
                    if ("change_user".equals(actionParam)) {
                        MelrarelSDK.getInstance().logout();

                    } else if ("close".equals(actionParam)) {

                    } else if ("relogin".equals(actionParam)) {
                        MelrarelSDK.getInstance().logout();
                    } else if ("normal_close".equals(actionParam)) {

                    }
                    webViewDialog.dismiss();
                }
            });
            webViewDialog.show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: token "abc", cp_id 10 and time 1000 give "access_token=abc&cp_id=10&time=1000#KEY",
     * trimmed, then lowercase MD5. The token and the app key are trimmed before hashing.
     */
    private String getUserCenterHWSign(String hw_access_token, String cpid, int create_time) {
        // 1、access_token=   2、cp_id=  3、time

        StringBuilder mSign = new StringBuilder();

        mSign.append("access_token=").append(hw_access_token.trim()).append("&");
        mSign.append("cp_id=").append(cpid).append("&");
        mSign.append("time=").append(create_time);
        mSign.append("#").append(MelrarelSDK.getInstance().mAppkey.trim());

        return HWUtils.stringTo32LowerCaseMD5(mSign.toString().trim());
    }


    public void problemFeedback(Context context) {
        try {
            // Probes the role name and server id first; if either call throws, a localized toast
            // is shown and no dialog opens.
            PlatformInterface.GetRoleName();
            PlatformInterface.getGsId();
        } catch (Exception e) {
            Toast.makeText(context,
                    RUtils.string(context, "melrarel_sdk_problemfeedback"),
                    Toast.LENGTH_SHORT).show();
            return;
        }


        StringBuilder postData = new StringBuilder();
        postData.append("game=").append(MelrarelSDK.getInstance().mAppId).append("&");
        postData.append("platform=").append("funcell").append("&");
        // The server id, the stored username and the role name are URI-encoded because they go
        // straight into the query string; platform is a fixed value.
        postData.append("server=").append(Uri.encode(PlatformInterface.getGsId())).append("&");
        postData.append("account=").append(Uri.encode(HWPreferences.getData(context, "hw_username"))).append("&");
        postData.append("role=").append(Uri.encode(PlatformInterface.GetRoleName()));


        String url = "https://channel-sdk.game-sdk.example/service/index?" + postData.toString();
        final DefaultWebViewDialog webViewDialog = new DefaultWebViewDialog(context, url);
        webViewDialog.setOnWebViewCallBack(new HWWebViewCallback() {
            @Override
            public void callBack(String actionParam, String messageParam) {
                if ("change_user".equals(actionParam)) {
                    MelrarelSDK.getInstance().logout();
                } else if ("close".equals(actionParam)) {

                } else if ("relogin".equals(actionParam)) {
                    MelrarelSDK.getInstance().logout();
                } else if ("normal_close".equals(actionParam)) {
                }
                // Every action closes the dialog; only change_user and relogin also log out.
                webViewDialog.dismiss();
            }
        });
        webViewDialog.show();


    }

    public void problemFeedbackByUrl(Context context) {
        String url = Urls.ProblemfeedbackUrl;
        final DefaultWebViewDialog webViewDialog = new DefaultWebViewDialog(context, url);
        // Opens the configured feedback page with no action callback, so page actions neither log
        // out nor dismiss the dialog.
        webViewDialog.show();
    }


    public void findPwd(Context context) {
        String cp_id = MelrarelSDK.getInstance().mAppId;

        StringBuilder postData = new StringBuilder();
        postData.append("cp_id=").append(cp_id).append("&");
        // The sign covers only cp_id.
        postData.append("sign=").append(getFindPwdHWSign(cp_id));

        String url = "https://channel-sdk.game-sdk.example/member/forgetpassword?" + postData.toString();
        // The cast requires the factory to return a WebViewManagerImpl; any other implementation
        // throws ClassCastException.
        WebViewManagerImpl webViewImpl = (WebViewManagerImpl) WebViewManager.Factory.create(context, url);
        webViewImpl.setOnWebViewCallBack(new HWWebViewCallback() {
            @Override
            public void callBack(String actionParam, String messageParam) {
                if ("change_user".equals(actionParam)) {
                    MelrarelSDK.getInstance().logout();
                } else if ("close".equals(actionParam)) {

                } else if ("relogin".equals(actionParam)) {
                    MelrarelSDK.getInstance().logout();
                } else if ("normal_close".equals(actionParam)) {
                }
                // The callback dismisses the dialog for every action, as in the other dialogs.
                webViewImpl.dismiss();
            }
        });
        webViewImpl.show();
    }

    /**
     * Example: cp_id 10 gives "cp_id=10#KEY", trimmed and hashed to lowercase MD5.
     */
    private String getFindPwdHWSign(String cpid) {
        StringBuilder mSign = new StringBuilder();
        mSign.append("cp_id=").append(cpid);
        mSign.append("#").append(MelrarelSDK.getInstance().mAppkey.trim());

        return HWUtils.stringTo32LowerCaseMD5(mSign.toString().trim());
    }


    public void termOfService(Context context) {
        // Opens a fixed terms page with the same action handling as findPwd.
        String url = "https://channel-sdk.game-sdk.example/terms/index/page/terms_18217705_ko_kr";

        WebViewManagerImpl webViewImpl = (WebViewManagerImpl) WebViewManager.Factory.create(context, url);
        webViewImpl.setOnWebViewCallBack(new HWWebViewCallback() {
            @Override
            public void callBack(String actionParam, String messageParam) {
                if ("change_user".equals(actionParam)) {
                    MelrarelSDK.getInstance().logout();
                } else if ("close".equals(actionParam)) {

                } else if ("relogin".equals(actionParam)) {
                    MelrarelSDK.getInstance().logout();
                } else if ("normal_close".equals(actionParam)) {
                }
                webViewImpl.dismiss();
            }
        });
        webViewImpl.show();

    }
}
