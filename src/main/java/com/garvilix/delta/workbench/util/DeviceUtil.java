/*
 * Static device checks and settings shortcuts: whether external storage is available, whether
 * isMIPhone's manufacturer and model test matches, whether GPS exists and is enabled, and whether
 * app notifications are enabled, plus methods that open the location or notification settings
 * screens from an Activity. The methods are independent; the only shared value is REQ_OPEN_GPS,
 * which the caller's onActivityResult should match after goGpsSetting.
 */
package com.garvilix.delta.workbench.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

public class DeviceUtil {

    /**
     * Request code passed to startActivityForResult by goGpsSetting, so the calling Activity can
     * recognise the result.
     */
    public static final int REQ_OPEN_GPS = 0x100;

    /**
     * SDCard是否已挂载
     *
     * @return {@code true} if sdcard is mounted
     */
    public static boolean isSdcardMounted() {
        // The checking and read-only states also count as mounted, so true does not mean the card
        // is writable; any exception leaves the result false.
        boolean isMounted = false;
        try {
            String sdCardStatus = Environment.getExternalStorageState();
            boolean isMountedStatus = sdCardStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
            boolean isCheckingStatus = sdCardStatus.equalsIgnoreCase(Environment.MEDIA_CHECKING);
            boolean isMountedReadOnlyStatus = sdCardStatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY);
            isMounted = isMountedStatus || isCheckingStatus || isMountedReadOnlyStatus;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMounted;
    }

    /**
     * 是否是小米手机
     */
    public static boolean isMIPhone() {
        // The manufacturer is compared case-insensitively, but the model is checked only for the
        // exact prefixes "MI" and "mi", so a model starting with "Mi" matches only through the
        // manufacturer test.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || Build.MODEL.startsWith("MI")
                || Build.MODEL.startsWith("mi");
    }

    /**
     * 是否支持gps
     */
    public static boolean hasGPSDevice(Context context) {
        // Returns false when there is no location service or provider list; otherwise it reports
        // whether GPS is among all providers, enabled or not.
        LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * GPS是否打开
     */
    public static boolean isGPSOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 跳至gps开启界面
     */
    public static void goGpsSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, REQ_OPEN_GPS);
    }

    public static boolean checkNotifySetting(Context context) {
        // Reflects whether the app's notifications are enabled as a whole, not any single channel.
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        return managerCompat.areNotificationsEnabled();
    }

    /**
     * 打开通知权限界面
     */
    public static void goEnableNotification(Activity activity) {
        try {

            // Throwing jumps straight to the finally block, so on these devices only the app
            // details screen opens.
            if (isMIPhone()) {
                throw new Exception();
            }

            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

            // Extras depend on API level: O and above use the Settings extras, Lollipop through N
            // use "app_package" and "app_uid", KitKat switches to the app details screen, and
            // older versions open general settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            } else {
                intent.setAction(Settings.ACTION_SETTINGS);
            }
            // If starting the activity throws, for example ActivityNotFoundException, the catch
            // swallows it and the finally block still runs.
            activity.startActivity(intent);
        } catch (Exception e) {
            // 由finally中的应用详情页处理
        } finally {
            // 总是再打开应用详情页
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }
}
