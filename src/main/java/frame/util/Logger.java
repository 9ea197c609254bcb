/*
 * Writes msg at debug level, showing null as the text "null".
 */
package frame.util;

import android.util.Log;

/** Debug log. */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
