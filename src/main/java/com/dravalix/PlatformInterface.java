/*
 * Static bridge between the game engine and one channel platform. Before PlatformInit, set the
 * engine name, the domain host and the init callback: the init request sends the first two and
 * answers through the third. After that, doLogin and the game's other calls go to the
 * IThirdPlatform it stored. Answers come back through static methods such as LoginSuccess, which
 * update the shared PlatformConfig, notify the login listener and pass a message to the engine
 * through sendToGame. All state is static, so there is one platform per process and a second
 * PlatformInit replaces the first.
 */
package com.dravalix;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.lanberix.funcell.common.sdk.api.HttpUtils;
import com.lanberix.funcell.common.sdk.api.IThirdOther;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static bridge between the game and the platform. The game's calls go to the platform given
 * to PlatformInit, and every answer goes back to the game through sendToGame.
 */
public class PlatformInterface {

	private static final String TAG = "PlatformInterface";
	private static final String INIT_URL = "https://channel-sdk.game-sdk.example/sdk/init";

	/**
	 * Constant names match the multPay strings the game passes to doPay, google and bluepay.
	 */
	public enum MultPay {
		google, bluepay
	}

	/**
	 * LoginSuccess calls this without a null check, so it must be set before any login succeeds.
	 */
	public interface OnLoginSuccessedListener {
		public void LoginCallBack(PlatformConfig pc);
	}

	/**
	 * The init answer calls this without a null check, so it must be set before PlatformInit.
	 */
	public interface InitPlatformCallback {
		public void initSuccess();

		public void initFailure();
	}

	private static String mEngineName;
	/**
	 * Sent as the domain parameter in decimal, so 2 becomes "2"; it is 0 if never set.
	 */
	private static int mDomainHost;
	private static Activity mActivity;
	private static IThirdPlatform mPlatform;
	private static FrameLayout mFrameLayout;
	/**
	 * One instance for the whole process, filled in place, so getM_platformConfig hands out the
	 * live object.
	 */
	private static PlatformConfig m_platformConfig = new PlatformConfig();
	private static OnLoginSuccessedListener mLoginSuccessedListener;
	private static InitPlatformCallback mInitPlatformCallback;
	/**
	 * Set only by setRoleInfo; null until then.
	 */
	private static String mRoleId;
	private static String mRoleName;
	private static String mGsId;

	public static void setEngineName(String engineName) {
		mEngineName = engineName;
	}

	public static void setDomainHost(int domainHost) {
		mDomainHost = domainHost;
	}

	public static void setLoginSuccessedListener(OnLoginSuccessedListener listener) {
		mLoginSuccessedListener = listener;
	}

	public static void setInitPlatformCallback(InitPlatformCallback callback) {
		mInitPlatformCallback = callback;
	}

	/**
	 * Keeps the activity, platform and frame, then asks the platform server for the init data.
	 * Only error_code P1111 with its data counts as success; any other answer, a body that does
	 * not parse or a network error calls initFailure. The answer arrives on the main thread.
	 */
	public static void PlatformInit(Activity activity, IThirdPlatform platform, FrameLayout frameLayout) {
		mActivity = activity;
		mPlatform = platform;
		mFrameLayout = frameLayout;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("domain", String.valueOf(mDomainHost));
		params.put("engine", mEngineName);
		// The current time in milliseconds is the request tag.
		HttpUtils.getInstance(mActivity).post(String.valueOf(System.currentTimeMillis()), INIT_URL, params,
				new HttpUtils.FuncellResponseCallback() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// optString gives an empty string for a missing error_code, so such an
							// answer goes to failure instead of throwing.
							if ("P1111".equals(json.optString("error_code"))) {
								// The getters throw on a missing key, and the catch turns that
								// into initFailure; fields already written from this answer, such
								// as client_id, stay changed.
								JSONObject data = json.getJSONObject("data");
								m_platformConfig.client_id = data.getString("client_id");
								m_platformConfig.eve_data = data.getString("eve_data");
								m_platformConfig.func_pay_callback = data.getString("func_pay_callback");
								mInitPlatformCallback.initSuccess();
								// Returning here skips the shared initFailure call below.
								return;
							}
							Log.e(TAG, "init refused: " + response);
						} catch (JSONException e) {
							Log.e(TAG, "init answer not understood: " + e);
						}
						// Reached both for a refused code and for an answer that does not parse.
						mInitPlatformCallback.initFailure();
					}

					@Override
					public void onErrorResponse(String error) {
						Log.e(TAG, "init failed: " + error);
						mInitPlatformCallback.initFailure();
					}
				});
	}

	public static PlatformConfig getM_platformConfig() {
		return m_platformConfig;
	}

	public static String getEveData() {
		return m_platformConfig.eve_data;
	}

	public static String getClientId() {
		return m_platformConfig.client_id;
	}

	// ---- answers from the platform to the game ----

	public static void LoginSuccess(String token, String userId, String userName, String ext, String sessionId) {
		m_platformConfig.token = token;
		m_platformConfig.userId = userId;
		m_platformConfig.userName = userName;
		m_platformConfig.ext = ext;
		m_platformConfig.sessionId = sessionId;
		// The listener runs before the message is sent and already sees the new login fields.
		mLoginSuccessedListener.LoginCallBack(m_platformConfig);

		JSONObject message = new JSONObject();
		try {
			message.put("token", token);
			message.put("userId", userId);
			message.put("userName", userName);
			message.put("ext", ext);
			message.put("sessionId", sessionId);
		} catch (JSONException e) {
			Log.e(TAG, "LoginSuccess: " + e);
		}
		// With token t and userId 42, the message holds "token":"t" and "userId":"42" along with
		// the other three keys.
		sendToGame("LoginSuccess", message.toString());
	}

	public static void PlatformToGameLogoutNormal() {
		// The message is empty; the method name alone is the signal.
		sendToGame("PlatformToGameLogoutNormal", "");
	}

	/**
	 * code is 0 for a failed login and 1 for a login the user cancelled.
	 */
	public static void LoginCancelNormal(int code) {
		// A cancelled login sends the text "1".
		sendToGame("LoginCancelNormal", String.valueOf(code));
	}

	public static void doPayCallback(String order) {
		sendToGame("doPayCallback", order);
	}

	/**
	 * The engine "unity" (any case) gets the message through UnitySendMessage on the
	 * "PlatformInterface" object; any other engine only has it logged.
	 */
	private static void sendToGame(String methodName, String message) {
		// Calling equalsIgnoreCase on the constant treats a null engine name as not unity, so the
		// message is only logged.
		if ("unity".equalsIgnoreCase(mEngineName)) {
			UnityPlayer.UnitySendMessage("PlatformInterface", methodName, message);
		} else {
			Log.i(TAG, "to game: " + methodName + "(" + message + ")");
		}
	}

	// ---- calls from the game, forwarded to the platform ----

	public static void doLogin() {
		// Needs PlatformInit first; mPlatform is null until then.
		mPlatform.doLogin();
	}

	public static void GameToPlatformLogout() {
		mPlatform.GameToPlatformLogout();
	}

	/**
	 * The arguments go under fixed Bundle keys, whose names must match what the platform's doPay
	 * reads; multPay picks the route, e.g. google or bluepay.
	 */
	public static void doPay(float money, String order, String itemId, String itemName, int itemNum, String multPay) {
		Bundle bundle = new Bundle();
		bundle.putFloat("MONEY", money);
		bundle.putString("ORDER_STRING", order);
		bundle.putString("PAY_ITEM_STRING", itemId);
		bundle.putString("PAY_ITEM_NAME", itemName);
		bundle.putInt("PAY_ITEM_NUM", itemNum);
		bundle.putString("PAY_PLATFORM_MULT_PAY_KEY", multPay);
		mPlatform.doPay(bundle);
	}

	public static void exitGame() {
		// The int that exitGame returns is dropped here.
		mPlatform.exitGame();
	}

	/**
	 * These two reach the platform only through IThirdOther, so they need a platform object that
	 * is also an IThirdOther.
	 */
	public static void showGoogleGameCenterDialog() {
		((IThirdOther) mPlatform).showGoogleGameCenterDialog();
	}

	public static void unlockGoogleGameAchievements(String achievementsID) {
		((IThirdOther) mPlatform).unlockGoogleGameAchievements(achievementsID);
	}

	/**
	 * Held only in memory; each call replaces all three values.
	 */
	public static void setRoleInfo(String roleId, String roleName, String gsId) {
		mRoleId = roleId;
		mRoleName = roleName;
		mGsId = gsId;
	}

	public static String GetRoleID() {
		return mRoleId;
	}

	public static String GetRoleName() {
		return mRoleName;
	}

	public static String getGsId() {
		return mGsId;
	}
}
