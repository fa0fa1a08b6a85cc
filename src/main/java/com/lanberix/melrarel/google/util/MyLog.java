/*
 * Thin pass-through to android.util.Log for info and error messages.
 */
package com.lanberix.melrarel.google.util;

import android.util.Log;

public class MyLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
