package com.boblive.host.utils;

import android.os.SystemClock;

/**
 * Drops clicks that come too soon after the last accepted one.
 */
public class ClickControlUtil {

    private static final long MIN_INTERVAL_MS = 1000;

    private long lastClickTime = -MIN_INTERVAL_MS;

    /** true: too soon, ignore this click; false: the click is accepted and its time noted. */
    public boolean checkClickLock() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
