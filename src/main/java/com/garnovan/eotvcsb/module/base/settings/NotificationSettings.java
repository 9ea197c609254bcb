package com.garnovan.eotvcsb.module.base.settings;

import android.support.v4.app.NotificationManagerCompat;

import com.garnovan.eotvcsb.utils.MyApplication;

/**
 * Whether the app may show notifications: the user has not turned them off for it in the system
 * settings.
 */
public class NotificationSettings {

    private NotificationSettings() {
    }

    public static boolean isEnabled() {
        MyApplication app = MyApplication.getInstance();
        return app != null && NotificationManagerCompat.from(app).areNotificationsEnabled();
    }
}
