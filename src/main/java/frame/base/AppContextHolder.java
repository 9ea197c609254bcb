package frame.base;

import android.content.Context;

/**
 * The application context for the framework's static helpers (prefs, object cache, analytics,
 * requests without an Activity). The running Application is asked first, so a process always gets
 * its own; a context handed to {@link #set(Context)} is the fallback.
 */
public final class AppContextHolder {

    private static Context appContext;

    private AppContextHolder() {
    }

    public static void set(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context get() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (Exception ignored) {
            // not inside a running app: use the context set at start
        }
        return appContext;
    }
}
