package com.applog.debug;

import android.util.Log;

/** Debug log of the host-app strategy calls. */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
