/*
 * Turns an IM push into a system notification that opens the app when tapped. Both entry points
 * reduce the push to a title, content and data string and pass them to show: onReceive reads them
 * from broadcast extras, and showNotification reads them from the SDK's message object. show
 * creates the channel if needed and builds a launch intent carrying the data. It then posts the
 * notification under a fresh id taken from the shared counter nextId.
 */
package com.garnovan.eotvcsb.recevier;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import io.rong.push.notification.PushNotificationMessage;

/**
 * Shows IM push messages as notifications. The receiver takes ACTION_PUSH_ARRIVED broadcasts (extras
 * "pushContent", "pushData", "senderName"); the IM command dispatcher calls
 * CustomRongNotificationInterface.showNotification directly. Tapping the notification opens the app
 * with the push data as extra "pushData".
 */
public class RongIMNotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored, so only arrived pushes produce
        // notifications.
        if (intent == null || !ACTION_PUSH_ARRIVED.equals(intent.getAction())) {
            return;
        }
        CustomRongNotificationInterface.show(context, intent.getStringExtra("senderName"),
                intent.getStringExtra("pushContent"), intent.getStringExtra("pushData"));
    }

    public static class CustomRongNotificationInterface {

        static final String CHANNEL_ID = "im_push";
        /**
         * Shared by every notification and kept in memory only, so it starts again at 1000 in each
         * new process.
         */
        private static int nextId = 1000;

        public static void showNotification(Context context, PushNotificationMessage message) {
            if (context == null || message == null) {
                return;
            }
            show(context, message.getSenderName(), message.getPushContent(), message.getPushData());
        }

        /**
         * Synchronized so that two pushes arriving together never take the same nextId value.
         */
        static synchronized void show(Context context, String title, String content, String data) {
            Context app = context.getApplicationContext();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return;
            }
            // From Android 8 on, a notification posted to a missing channel is not shown, so the
            // channel is created once and then reused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                        NotificationManager.IMPORTANCE_HIGH));
            }
            Intent open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // No launcher activity was found, so the intent falls back to one addressed only to
            // this package.
            if (open == null) {
                open = new Intent().setPackage(app.getPackageName());
            }
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("pushData", data);
            // This id serves as both the PendingIntent request code and the notification id.
            // Extras do not make intents differ, so with a shared request code FLAG_UPDATE_CURRENT
            // would overwrite the pushData of older notifications. With ids 1000 and 1001, each
            // keeps its own data.
            int id = nextId++;
            PendingIntent pi = PendingIntent.getActivity(app, id, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // An application icon of 0 means none is set, and a small icon is required, so the
            // platform chat icon is used instead.
            int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon
                    : android.R.drawable.stat_notify_chat;
            CharSequence appName = app.getApplicationInfo().loadLabel(app.getPackageManager());
            // An empty title falls back to the app label, and null content becomes empty text.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setContentTitle(TextUtils.isEmpty(title) ? appName : title)
                    .setContentText(content == null ? "" : content)
                    .setContentIntent(pi)
                    .setAutoCancel(true);
            nm.notify(id, builder.build());
        }
    }
}
