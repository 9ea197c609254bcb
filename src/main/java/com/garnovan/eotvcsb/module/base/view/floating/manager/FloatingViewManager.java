package com.garnovan.eotvcsb.module.base.view.floating.manager;

import android.app.Activity;

import com.garnovan.eotvcsb.module.base.view.floating.helper.FloatingViewHelper;

/**
 * Keeps one floating view helper per screen: created with the screen, shown while it is in front
 * (current), hidden when it leaves, released with it. Every call accepts null.
 */
public class FloatingViewManager {
    /** The helper of the screen in front. */
    public static FloatingViewHelper current;

    private FloatingViewManager() {
    }

    public static FloatingViewHelper create(Activity activity) {
        return new FloatingViewHelper(activity);
    }

    public static void show(FloatingViewHelper helper) {
        if (helper != null) {
            helper.show();
        }
    }

    public static void hide(FloatingViewHelper helper) {
        if (helper != null) {
            helper.hide();
        }
    }

    public static void release(FloatingViewHelper helper) {
        if (helper != null) {
            helper.release();
        }
        if (current == helper) {
            current = null;
        }
    }
}
