/*
 * Account and password login screen. onCreate inflates the layout by resource name, wires the
 * login and find-password buttons, registers with FunCellPlatformSdkApi and sizes the window.
 * login builds a sorted, signed form and posts it. analyticalData decodes the answer: on success
 * the tokens go to HWPreferences and to the static AuthListener; on any failure a toast is shown.
 * The listener must be set through setOnLoginCallBack before the screen starts, because both
 * success and back call it.
 */
package com.lanberix.joycell.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanberix.joycell.sdk.apiinterface.FunCellPlatformSdkApi;
import com.lanberix.joycell.sdk.util.HWPreferences;
import com.lanberix.joycell.sdk.util.HWUtils;
import com.lanberix.joycell.sdk.util.JsonObjectCoder;
import com.lanberix.joycell.sdk.util.RUtils;
import com.melrarel.korea.platform.android.AuthListener;
import com.melrarel.korea.platform.android.http.FuncellResponseCallback;
import com.melrarel.korea.platform.android.http.HttpUtils;
import com.melrarel.korea.platform.android.net.AuthType;
import com.melrarel.korea.platform.android.net.MelrarelClient;
import com.melrarel.korea.platform.android.net.Urls;
import com.melrarel.korea.platform.android.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The Melrarel account login: account and password are posted to the auth server with
 * grant_type "password". Success stores the tokens and answers the listener; a failure shows the
 * server's message and the screen stays open.
 */
public class FunLoginActivity extends Activity {

	private static final String TAG = "FunLoginActivity";

	/**
	 * Static so the caller can set it before the activity exists; it outlives any single screen.
	 */
	private static AuthListener mAuthListener;

	private EditText mAccount;

	private EditText mPassword;

	public static void setOnLoginCallBack(AuthListener authListener) {
		mAuthListener = authListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are found by name through RUtils, so these names must match the
		// packaged resources.
		setContentView(RUtils.layout(this, "activity_fun_login"));

		mAccount = (EditText) findViewById(RUtils.id(this, "fun_login_account"));
		mPassword = (EditText) findViewById(RUtils.id(this, "fun_login_password"));
		Button btnLogin = (Button) findViewById(RUtils.id(this, "fun_login_button"));
		TextView txtFindPwd = (TextView) findViewById(RUtils.id(this, "fun_login_find_pwd"));

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		txtFindPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MelrarelClient.getInstance().findPwd(FunLoginActivity.this);
			}
		});

		// Registering lets FunCellPlatformSdkApi lay this window out again on a configuration
		// change; onDestroy undoes it.
		FunCellPlatformSdkApi.getInstance().registerLoginActivity(this);
		// Runs after registering, so the first layout already uses the current window mode.
		layoutWindow();
	}

	@Override
	protected void onDestroy() {
		FunCellPlatformSdkApi.getInstance().unregisterLoginActivity(this);
		super.onDestroy();
	}

	/**
	 * In window mode the screen floats at about 80% of the screen width; otherwise it fills the
	 * screen.
	 */
	public void layoutWindow() {
		if (FunCellPlatformSdkApi.getInstance().isWindowMode()) {
			// A 1080-pixel-wide screen gives 864; the int cast drops any fraction.
			int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
			getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onBackPressed() {
		// Back answers the listener with onCancel and closes the screen without calling super.
		mAuthListener.onCancel();
		finish();
	}

	private void login() {
		// The channel name, read by Tools.getMetadata under WWS_CHANNEL, goes both into the form
		// and into ext_data.
		String platform = Tools.getMetadata(this, "WWS_CHANNEL");

		// A TreeMap keeps the keys in the alphabetical order that the sign is made in.
		Map<String, String> postData = new TreeMap<String, String>();
		// Every value put before sign enters the signature, so a field changed later would no
		// longer match it.
		postData.put("cp_id", FunCellPlatformSdkApi.getInstance().getAppId());
		postData.put("grant_type", "password");
		postData.put("username", mAccount.getText().toString());
		// The password is Base64-encoded, and that encoded text is what enters the sign.
		postData.put("password", HWUtils.stringToBase64(mPassword.getText().toString()));
		postData.put("platform", platform);
		postData.put("ext_data", getExtData(platform));
		// sign is put last: getSign walks the map as it stands, so it covers every earlier key but
		// not itself.
		postData.put("sign", getSign(postData));

		// Only the key names are logged, not the values.
		HWUtils.logError(TAG, "postData keys = " + postData.keySet());

		// Both callbacks show toasts or finish the activity directly, which relies on them
		// arriving on the main thread.
		HttpUtils.getInstance(this).post(
				String.valueOf(System.currentTimeMillis()), Urls.REGIST_URL_DOMIAN, postData, new FuncellResponseCallback() {

					@Override
					public void onErrorResponse(String error) {
						// A network error only shows a toast; the screen stays open and the
						// listener is not called.
						Toast.makeText(FunLoginActivity.this, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						analyticalData(response);
					}
				});
	}

	/**
	 * The unchecked casts below treat a decoded JSON object as a Map of String to Object.
	 */
	@SuppressWarnings("unchecked")
	private void analyticalData(String result) {
		// Any answer that does not decode to a Map is shown raw in a toast.
		Object decoded = JsonObjectCoder.decode(result, null);
		if (!(decoded instanceof Map)) {
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> responseDataMap = (Map<String, Object>) decoded;

		// Calling equals on the constant treats a missing or non-string error_code as failure.
		if ("P1111".equals(responseDataMap.get("error_code"))) {
			// Expects data to be an object whose four fields are strings; a missing key gives
			// null, and a value of another type throws ClassCastException.
			Map<String, Object> successDataMap = (Map<String, Object>) responseDataMap.get("data");
			String hw_access_token = (String) successDataMap.get("access_token");
			String hw_refresh_token = (String) successDataMap.get("refresh_token");
			String userName = (String) successDataMap.get("username");
			String fid = (String) successDataMap.get("fid");

			// Stored as MelrarelClient stores a login, so a later quick login can use them.
			HWPreferences.addData(this, "hw_username", userName);
			HWPreferences.addData(this, "hw_access_token", hw_access_token);
			HWPreferences.addData(this, "hw_refresh_token", hw_refresh_token);
			// The auth type is stored as the enum name of AuthType.melrarel.
			HWPreferences.addData(this, "hw_AuthType", AuthType.melrarel.toString());

			// The listener gets the access token and fid; the refresh token and username stay only
			// in preferences.
			mAuthListener.onSuccess(hw_access_token, fid);
			// finish comes after the listener call, so the screen closes once the caller has the
			// token.
			finish();
		} else {
			Log.e(TAG, "login failed: " + responseDataMap.get("error_code"));
			// String.valueOf turns a missing message into the text null.
			Toast.makeText(this, String.valueOf(responseDataMap.get("message")), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * md5 of "k=v&k=v..." over the keys in alphabetical order, then "#" and the appKey.
	 */
	private String getSign(Map<String, String> sortedData) {
		// For {a=1, b=2} and appKey K, this hashes "a=1&b=2#K" into 32 lowercase hex characters.
		StringBuilder sign = new StringBuilder();
		for (Map.Entry<String, String> entry : sortedData.entrySet()) {
			// The & goes before every pair except the first.
			if (sign.length() > 0) {
				sign.append("&");
			}
			sign.append(entry.getKey()).append("=").append(entry.getValue());
		}
		sign.append("#").append(FunCellPlatformSdkApi.getInstance().getAppKey());
		return HWUtils.stringTo32LowerCaseMD5(sign.toString());
	}

	/**
	 * Device info and the platform as Base64 JSON, as MelrarelClient sends it.
	 */
	private String getExtData(String platform) {
		JSONObject extDataJSONObject = new JSONObject();
		try {
			// JSONObject.put removes the key for a null value, so a helper that returns null
			// leaves its field out of ext_data.
			extDataJSONObject.put("device_id", HWUtils.getImei(this));
			extDataJSONObject.put("os", HWUtils.getPhoneVersion());
			extDataJSONObject.put("model", HWUtils.getPhoneModel());
			extDataJSONObject.put("network", HWUtils.getNetType(this));
			extDataJSONObject.put("platform", platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole JSON text is Base64-encoded, so the server receives it as one field.
		return HWUtils.stringToBase64(extDataJSONObject.toString());
	}
}
