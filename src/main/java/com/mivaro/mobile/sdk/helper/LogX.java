package com.mivaro.mobile.sdk.helper;

import android.util.Log;

/**
 * Logging front end over android.util.Log. The tag is a String as given, or else the simple class
 * name of the object passed. disableLog() silences all output.
 */
public class LogX {

    private static volatile boolean sEnabled = true;

    public static void disableLog() {
        sEnabled = false;
    }

    private static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    public static void d(Object tag, String msg) {
        if (sEnabled) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void i(Object tag, String msg) {
        if (sEnabled) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void w(Object tag, String msg) {
        if (sEnabled) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    public static void e(Object tag, String msg) {
        if (sEnabled) {
            Log.e(tag(tag), String.valueOf(msg));
        }
    }

    public static void je(Object tag, Throwable t) {
        if (sEnabled) {
            Log.e(tag(tag), String.valueOf(t), t);
        }
    }

    public static void jw(Object tag, Throwable t) {
        if (sEnabled) {
            Log.w(tag(tag), String.valueOf(t), t);
        }
    }
}
