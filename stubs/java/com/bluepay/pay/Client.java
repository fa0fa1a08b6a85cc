// Stand-in for BluePay's Client (BluePay SDK, not served here): init answers success ("200") on
// the main looper; exit only logs.
package com.bluepay.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
    private static final String TAG = "BluePay";

    public static void init(Context context, final BlueInitCallback callback) {
        Log.i(TAG, "init");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.initComplete("200", "success");
            }
        });
    }

    public static void exit() {
        Log.i(TAG, "exit");
    }
}
