package com.applog.print;

import android.util.Log;

/** The app's debug log. */
public class AppLog {

    private static final String TAG = "AppLog";

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void printTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
