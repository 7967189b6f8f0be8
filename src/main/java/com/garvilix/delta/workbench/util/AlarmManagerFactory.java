/*
 * Hands out one shared AlarmAdapter, chosen on the first call: the custom non-wakeup variant for
 * phones that pass DeviceUtil.isMIPhone or match one listed model or manufacturer
 * (case-insensitive), and the plain one otherwise.
 */
package com.garvilix.delta.workbench.util;

import android.os.Build;

public class AlarmManagerFactory {

    private static AlarmAdapter sAlarmManager;

    public static AlarmAdapter getAdapter() {
        if (sAlarmManager == null) {
            String strManu = Build.MANUFACTURER;
            String strModel = Build.MODEL;
            if (DeviceUtil.isMIPhone() || "K-TOUCH S2".equalsIgnoreCase(strModel)
                    || "HUAWEI".equalsIgnoreCase(strManu)) {
                sAlarmManager = new AlarmCustomAdapter();
            } else {
                sAlarmManager = new AlarmAdapter();
            }
        }
        return sAlarmManager;
    }
}
