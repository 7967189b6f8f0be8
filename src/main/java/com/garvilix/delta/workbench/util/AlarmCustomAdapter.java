/*
 * Variant for selected devices that routes both wakeup (Rct) methods to the non-wakeup ones, so on
 * those devices no alarm wakes the device.
 */
package com.garvilix.delta.workbench.util;

import android.app.PendingIntent;
import android.content.Context;

public class AlarmCustomAdapter extends AlarmAdapter {

    @Override
    public void setRct(Context context, long delayInMillis, PendingIntent pendingIntent) {
        super.set(context, delayInMillis, pendingIntent);
    }

    @Override
    public void setRepeatingRct(Context context, long delayInMillis, long periodInMillis, PendingIntent pendingIntent) {
        super.setRepeating(context, delayInMillis, periodInMillis, pendingIntent);
    }
}
