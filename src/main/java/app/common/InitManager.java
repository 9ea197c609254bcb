package app.common;

import android.app.Application;

import frame.base.AppContextHolder;

/** Start-up of the shared framework: gives it the Application (prefs, requests, caches, analytics). */
public class InitManager {

    private static final InitManager INSTANCE = new InitManager();

    public static InitManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        AppContextHolder.set(application);
    }
}
