/*
 * Writes info and error messages under one fixed tag, so they can be filtered together.
 */
package cn.cydevex.util;

import android.util.Log;

public class LogEx {
    private static final String TAG = "cydevex";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
