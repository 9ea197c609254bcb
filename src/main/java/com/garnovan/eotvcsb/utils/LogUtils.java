/*
 * Sends the app's log lines to Android's debug log through d(). debug() and print() simply forward
 * to it.
 */
package com.garnovan.eotvcsb.utils;

import android.util.Log;

/** The app's log lines (android.util.Log, debug level). */
public class LogUtils {

    public static void d(String tag, String msg) {
        // A null or empty tag becomes "app", and String.valueOf turns a null message into the text
        // "null".
        Log.d(tag == null || tag.length() == 0 ? "app" : tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }
}
