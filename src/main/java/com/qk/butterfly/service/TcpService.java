/*
 * Runs a sticky foreground service that forwards commands to TcpConnectionManager. startTcp and
 * stopTcp both start the service with a tcp extra: 1 runs init, 2 runs connectNow. A null intent,
 * which the system passes when it restarts a sticky service, also runs connectNow. onCreate posts
 * the foreground notification, which a service started with startForegroundService must do
 * promptly.
 */
package com.qk.butterfly.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.qk.butterfly.R;
import com.qk.butterfly.main.LauncherActivity;

import unnamed.TcpConnectionManager;
import unnamed.Logger;

public class TcpService extends Service {
    private static final String TAG = "TcpService";

    public TcpService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        showForegroundNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand flags = " + flags + " startId = " + startId);
        // The system passes a null intent when it recreates this START_STICKY service after
        // killing it, so the connection is rebuilt.
        if (intent == null) {
            Logger.info(TAG, "initent null");
            TcpConnectionManager.connectNow(getApplicationContext());
        } else {
            int tcp = intent.getIntExtra("tcp", 0);
            // Any other value, including the default 0, does nothing.
            switch (tcp) {
                case 1:
                    TcpConnectionManager.init(getApplicationContext());
                    break;
                case 2:
                    TcpConnectionManager.connectNow(getApplicationContext());
                    break;
            }
        }
        return START_STICKY;
    }

    private void showForegroundNotification() {

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Stays null below Android 8, which has no notification channels.
        String NOTIFICATION_CHANNEL_ID = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = "TCP_SERVICE";
            // The user-visible name of the channel.
            CharSequence name = "正在运行";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(TcpService.this, NOTIFICATION_CHANNEL_ID);
        b.setContentTitle("已启动");
        b.setContentText(getResources().getString(R.string.app_name));
        b.setTicker("正在运行");
        b.setSmallIcon(R.drawable.ic_notification_top);
        // Priority affects only versions before Android 8; from then on the channel's importance
        // applies.
        b.setPriority(NotificationCompat.PRIORITY_MAX);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification starts the launcher activity as a home-screen launch would,
        // bringing an existing task forward.
        ComponentName cn = new ComponentName(getPackageName(), LauncherActivity.class.getName());
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Notification notification = b.build();
        // Request code 0; FLAG_IMMUTABLE gives an explicit mutability, which apps targeting
        // Android 12 and later must set.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pi;
        // The id must not be 0, since startForeground rejects it.
        startForeground(1, notification);
    }

    /**
     * Greater than N_MR1 means API 26 (Android 8) or newer, where a background start needs
     * startForegroundService.
     */
    private static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        super.onDestroy();
    }

    public static void startTcp(Context context) {
        Context appContext = context.getApplicationContext();
        Intent startIntent = new Intent(appContext, TcpService.class);
        startIntent.putExtra("tcp", 1);
        if (isOreoOrLater()) {
            appContext.startForegroundService(startIntent);
        } else {
            appContext.startService(startIntent);
        }
    }

    /**
     * Sends command 2, which makes onStartCommand call connectNow; nothing here stops the service.
     */
    public static void stopTcp(Context context) {
        Context appContext = context.getApplicationContext();
        Intent stopIntent = new Intent(appContext, TcpService.class);
        stopIntent.putExtra("tcp", 2);
        if (isOreoOrLater()) {
            appContext.startForegroundService(stopIntent);
        } else {
            appContext.startService(stopIntent);
        }
    }
}
