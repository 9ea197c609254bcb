package frame.util;

import android.util.Log;

/** Debug log of the framework's callers. */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
