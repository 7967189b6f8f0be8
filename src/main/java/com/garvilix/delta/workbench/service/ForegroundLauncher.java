/*
 * Starts and stops a service whose only job is to post an ongoing notification and enter the
 * foreground state. startForeground uses startForegroundService on API 26 and up, where the
 * started service must call startForeground promptly. The service does this in onStartCommand,
 * after creating its notification channel. stopForeground stops the service, and onDestroy removes
 * the notification.
 */
package com.garvilix.delta.workbench.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.garvilix.delta.workbench.R;

/**
 * Keeps the process in the foreground while the user is signed in: starts and stops a service that
 * shows an ongoing notification.
 */
public final class ForegroundLauncher {

    private static final String CHANNEL_ID = "workbench_foreground";
    /**
     * Every start uses the same id, so a repeated start replaces the one notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 0x1001;

    private ForegroundLauncher() {
    }

    public static void startForeground(Context context) {
        Intent intent = new Intent(context, ForegroundService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopForeground(Context context) {
        context.stopService(new Intent(context, ForegroundService.class));
    }

    /**
     * The service behind the launcher; it does no work of its own.
     */
    public static class ForegroundService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                // Re-creating an existing channel with the same id does not duplicate it, so this
                // can run on every start.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_product_name), NotificationManager.IMPORTANCE_LOW));
            }
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_smallicon)
                    .setContentTitle(getString(R.string.app_product_name))
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
            // START_STICKY asks the system to recreate the service after the process is killed.
            // onStartCommand then runs again with a null intent, which this method does not read.
            return START_STICKY;
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
