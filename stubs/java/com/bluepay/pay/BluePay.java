// Stand-in for BluePay's payment entry point (BluePay SDK, not served here). It answers unpaid:
// payByUI answers code 603 (cancelled by the user) on the main looper, unless a test calls
// BluePay.setPaying(true), and then it answers 200 (paid).
package com.bluepay.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BluePay {
    private static final String TAG = "BluePay";
    private static BluePay sInstance;
    private static boolean sPaying;

    public static synchronized BluePay getInstance() {
        if (sInstance == null) {
            sInstance = new BluePay();
        }
        return sInstance;
    }

    public static void setLandscape(boolean landscape) {
        Log.i(TAG, "setLandscape " + landscape);
    }

    /** A test's switch: true makes payByUI pay. */
    public static void setPaying(boolean paying) {
        sPaying = paying;
    }

    public void payByUI(Context context, String uniqueCharging, String currency, String userId,
                        String price, String productName, int publishSmsid, String cashPointSn,
                        final IPayCallback callback) {
        final int code = sPaying ? 200 : 603;
        Log.i(TAG, "payByUI " + uniqueCharging + " " + price + " " + currency + " for " + userId
                + " (" + productName + "): " + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onFinished(new BlueMessage(code));
            }
        });
    }
}
