/*
 * Works out the name of the current process, trying the cheapest source first, and uses it to tell
 * whether code runs in the app's main process.
 */
package com.garvilix.delta.workbench.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class ApplicationCompat {

    /**
     * 获取当前进程名
     */
    public static String currentProcessName(Context context) {
        String currentProcessName = null;
        // From Android P the public API answers. Earlier versions call ActivityThread's static
        // method by reflection: currentProcessName from API 18 and currentPackageName before that,
        // with any failure ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            currentProcessName = Application.getProcessName();
        } else {
            try {
                currentProcessName = (String) Class.forName("android.app.ActivityThread")
                        .getDeclaredMethod(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                "currentProcessName" : "currentPackageName")
                        .invoke(null);
            } catch (Exception ignore) {
            }
        }
        if (!TextUtils.isEmpty(currentProcessName)) {
            return currentProcessName;
        }
        // Fallback: the running-process entry whose pid matches this process. Any exception here,
        // including one from a null list, ends in null.
        try {
            final int pid = android.os.Process.myPid();
            final List<ActivityManager.RunningAppProcessInfo> infos = ((ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = currentProcessName(context);
        // The main process carries the package's name, so "com.a:push" against "com.a" gives
        // false; an unknown name is treated as the main process.
        return TextUtils.equals(packageName, processName) || TextUtils.isEmpty(processName);
    }


}
