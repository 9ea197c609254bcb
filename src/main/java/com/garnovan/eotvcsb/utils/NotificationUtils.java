/*
 * Reports whether the app may post notifications. A null context counts as disabled instead of
 * throwing.
 */
package com.garnovan.eotvcsb.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/** Notification permission state. */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
