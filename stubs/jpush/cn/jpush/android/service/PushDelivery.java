// Stand-in for the JPush push service on the device. A notification pushed to the app is shown in the
// system's notification area and its arrival is broadcast to the app's JPushMessageReceiver; the user's
// tap on it (its content intent) broadcasts its opening to the same receiver.
package cn.jpush.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.NotificationMessage;

public final class PushDelivery {
    private static final String CHANNEL = "jpush";
    private static int lastId;

    private PushDelivery() {
    }

    /** Delivers a notification (extras as a JSON string) to the app. */
    public static void push(Context context, String title, String content, String extras) {
        NotificationMessage message = new NotificationMessage();
        message.notificationTitle = title;
        message.notificationContent = content;
        message.notificationExtras = extras;
        int id = ++lastId;
        PendingIntent tap = PendingIntent.getBroadcast(context, id, intent(context, message).putExtra(JPushMessageReceiver.EXTRA_OPENED, true),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(content).setContentIntent(tap).setAutoCancel(true).build());
        context.sendBroadcast(intent(context, message));
    }

    private static Intent intent(Context context, NotificationMessage message) {
        return new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message);
    }
}
