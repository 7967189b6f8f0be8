/*
 * Schedules one-shot and repeating alarms on the system AlarmManager, timed from elapsed time
 * since boot so that wall-clock changes do not move them. Every method quietly does nothing when
 * the context, the PendingIntent or the AlarmManager service is null. Each scheduling method first
 * cancels whatever alarm is pending for the same PendingIntent, so at most one schedule per intent
 * stays active. The plain variants use non-wakeup alarms, which wait until the device is next
 * awake; the Rct variants wake it.
 */
package com.garvilix.delta.workbench.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

public class AlarmAdapter {

    public void set(Context context, long delayInMillis, PendingIntent pendingIntent) {
        if (context == null || pendingIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        alarmManager.cancel(pendingIntent);

        // Trigger time is now plus the delay: with elapsedRealtime 100000 and delayInMillis 5000,
        // the alarm is due at 105000.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delayInMillis, pendingIntent);
    }

    public void setRct(Context context, long delayInMillis, PendingIntent pendingIntent) {
        if (context == null || pendingIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        alarmManager.cancel(pendingIntent);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayInMillis, pendingIntent);
    }

    public void setRepeating(Context context, long delayInMillis, long periodInMillis, PendingIntent pendingIntent) {
        if (context == null || pendingIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        alarmManager.cancel(pendingIntent);

        // First firing comes after delayInMillis, then one every periodInMillis; the system may
        // batch repeating alarms rather than fire them exactly on time.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delayInMillis, periodInMillis, pendingIntent);
    }

    public void setRepeatingRct(Context context, long delayInMillis, long periodInMillis, PendingIntent pendingIntent) {
        if (context == null || pendingIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        alarmManager.cancel(pendingIntent);

        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayInMillis, periodInMillis, pendingIntent);
    }

    /**
     * Removes any alarm matching the PendingIntent without scheduling a new one.
     */
    public void cancel(Context context, PendingIntent pendingIntent) {
        if (context == null || pendingIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        alarmManager.cancel(pendingIntent);
    }
}
