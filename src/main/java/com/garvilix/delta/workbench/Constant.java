/*
 * Static app-wide values: a screen size string, time units in milliseconds, business ids, and
 * helpers that turn a File or path into a Uri.
 */
package com.garvilix.delta.workbench;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import java.io.File;

public class Constant {
    /**
     * 宽*高
     */
    public static String SCREEN_PIXELS = "0*0";

    public static void initScreenPixes(Context context) {
        if (null != context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (null != dm) {
                SCREEN_PIXELS = dm.widthPixels + "*" + dm.heightPixels;
            }
        }
    }

    public static int SECOND = 1 * 1000;
    public static int MINUTE = 60 * SECOND;
    public static int HOUR = 60 * MINUTE;
    /**
     * 24 * HOUR is computed in int before widening; 86,400,000 fits.
     */
    public static long DAY = 24 * HOUR;

    public static String BUSINESS_FRAMEWORK = "framework";
    public static String BUSINESS_WB = "wb";

    public static String[] BUSINESS_IDS = new String[]{
            BUSINESS_FRAMEWORK,
            BUSINESS_WB
    };


    public static String getFilePath (Context context) {
        // FileProvider.getUriForFile throws IllegalArgumentException if no configured provider
        // with this authority covers the file.
        return context.getPackageName() + ".blueking.fileprovider";
    }

    public static Uri getUriForPath(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getFilePath(context), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Uri getUriForPath(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getFilePath(context), new File(filePath));
        } else {
            return Uri.fromFile(new File(filePath));
        }
    }

    public static boolean isInternalApp() {
        return false;
    }
}
