package com.garnovan.eotvcsb.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garnovan.eotvcsb.recevier.Receiver;

/**
 * The daily check: from startMillis on, once a day, the Receiver gets ACTION_DAILY_CHECK and fetches the
 * red-point news once (even when no screen is open).
 */
public class AlarmScheduler {

    public static final String ACTION_DAILY_CHECK = "dailyNewsCheck";

    public static void schedule(Context context, long startMillis) {
        Context app = context.getApplicationContext();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(app, Receiver.class).setAction(ACTION_DAILY_CHECK);
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startMillis + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pi);
    }
}
