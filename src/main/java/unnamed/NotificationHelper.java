/*
 * Posts a notification that opens MainActivity with the type and the info string as extras. On
 * Android 8 and later, each type gets its own channel, keyed by the type number. The request code
 * is also the notification id: type 10 gets increasing ids from 10001, so those notifications
 * stack, while every other type shares 10000 and replaces the previous one.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.qk.butterfly.MyApplication;
import com.qk.butterfly.R;
import com.qk.butterfly.main.MainActivity;

public class NotificationHelper {

    private static final String TAG = "ahs";
    /**
     * Advanced only for type 10 and kept only in memory, so it starts again at 10001 in each
     * process.
     */
    private static int nextNotificationId = 10001;

    public static void showNotification(int notificationType, String channelName, String titleText, String contentText, String tickerTitle, String info) {

        Context context = MyApplication.appContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not replace it, so posting the same
            // type again reuses the channel.
            channelId = String.valueOf(notificationType);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }

        // Below Android 8 the channel id is null, and the compat builder does not use it there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(titleText);
        builder.setContentText(contentText);
        builder.setTicker(tickerTitle);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_notification_top);
        Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        // The assignment replaces any flags the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;

        Intent targetIntent = new Intent(context, MainActivity.class);
        targetIntent.putExtra("type", notificationType);
        targetIntent.putExtra("info", info);

        int requestCode = 10000;
        // For example, the first type-10 notification uses 10001 and the next one 10002. Any other
        // type reuses 10000, and with FLAG_UPDATE_CURRENT the pending intent's extras are updated
        // to the latest values.
        if (notificationType == 10) {
            requestCode = nextNotificationId;
            nextNotificationId++;
        }
        // Android 12 and later require an explicit mutability flag on pending intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;
        manager.notify(requestCode, notification);
    }

    public static void cancelNotifications() {
        Context context = MyApplication.appContext;
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            manager.cancel(1);
        }
    }
}
