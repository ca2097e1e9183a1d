package com.evretec.utils;

/**
 * Logging of the SDK over android.util.Log. The forms without a tag log with
 * the tag {@link #DEFAULT_TAG}.
 */
public class Log {

    public static final String DEFAULT_TAG = "SmartPosSDK";

    public static void d(String msg) {
        android.util.Log.d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
