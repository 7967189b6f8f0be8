/*
 * Gathers device facts: a persisted device identifier, SIM serial, ANDROID_ID, model, a user-agent
 * string, storage state and GPS presence. The identifier, SIM, ANDROID_ID, model and user-agent
 * getters cache their first non-empty result in a volatile static field. They use double-checked
 * locking on the class, so later calls skip both the lock and the system lookup. The identifier
 * chains a stored preference, a telephony read, a check-digit test, an ANDROID_ID fallback and a
 * build-derived value, and stores the winner so it survives restarts.
 */
package com.didi.thanos.weex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.PermissionChecker;

import java.util.List;

public final class DeviceUtil {

    private static final String KEY_IMEI = "imei_";

    /**
     * Volatile so a value set inside the lock is seen by threads on the unlocked fast path; null
     * or empty means unresolved, and the getters keep retrying until they get non-empty text.
     */
    private static volatile String sIMEI;
    private static volatile String sSimSerialNumber;
    private static volatile String sAndroidId;
    private static volatile String sModel;
    private static volatile String sUA;

    /**
     * Order: cached field, stored preference, telephony id (only with READ_PHONE_STATE and API 28
     * or lower), ANDROID_ID, then the build-derived value; the result is written back under
     * KEY_IMEI, and a stored value is returned without running the check-digit test again.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        if (TextUtils.isEmpty(sIMEI)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sIMEI)) {
                    SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(context);
                    String did = perf.getString(KEY_IMEI, "");
                    if (!TextUtils.isEmpty(did)) {
                        sIMEI = did;
                        return sIMEI;
                    }
                    if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        try {
                            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            if (tm != null) {
                                did = tm.getDeviceId();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // A telephony id that fails the check-digit test is dropped just like an empty
                    // one, while ANDROID_ID is only tested for emptiness.
                    if (TextUtils.isEmpty(did) || !isValidDeviceId(did)) {
                        try {
                            did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Exception ignored) {
                        }

                        if (TextUtils.isEmpty(did)) {
                            // 实在获取不到了，我们只能生成一个
                            did = getVirtualDeviceId();
                        }

                    }
                    // apply() writes asynchronously; setting the field right after makes the value
                    // visible to other callers at once.
                    perf.edit().putString(KEY_IMEI, did).apply();
                    sIMEI = did;
                }
            }
        }
        return sIMEI;
    }

    @VisibleForTesting
    static boolean isValidDeviceId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (id.length() < 15) {
            return false;
        }
        if (id.equals("000000000000000")) {
            return false;
        }
        try {
            String checkCode = id.substring(14);
            char[] code = id.substring(0, 14).toCharArray();
            int sum = 0;
            // i also advances inside the body, so each pass takes two characters: the even-index
            // digit as is and the odd-index digit doubled, minus 9 when 10 or more; 14 digits give
            // seven passes.
            for (int i = 0; i < code.length; i++) {
                int m = Integer.parseInt(String.valueOf(code[i]));
                // 计算奇数位置,即15 为起始序列
                ++i;
                // 把取出来的数字乘以2
                int mm = Integer.parseInt(String.valueOf(code[i])) * 2;

                // 把乘完的数字变成2位数求和
                if (mm >= 10) {
                    mm = mm - 9;
                }
                sum += m + mm;
            }

            // 计算校验码值
            // 获取重新校验的最后一位校验码
            String vCode = String.valueOf(sum % 10 == 0 ? 0 : (10 - (sum % 10)));

            // Example: 490154203237518 gives pass sums 13, 2, 13, 2, 7, 8, 7, total 52; 52 % 10 is
            // 2, so the expected check digit is 10 - 2 = 8, equal to the last character.
            return TextUtils.equals(vCode, checkCode);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Produces 15 digits: the fixed two-digit prefix plus one digit per build field, each the
     * field's length modulo 10, so a 12-character BOARD adds 2; builds with equal field lengths
     * get the same value.
     */
    @VisibleForTesting
    static String getVirtualDeviceId() {
        int offset = 10;
        String realImei = "35";
        String binfo = Build.BOARD;
        realImei += binfo.length() % offset;
        realImei += Build.BRAND.length() % offset;
        realImei += Build.CPU_ABI.length() % offset;
        realImei += Build.DEVICE.length() % offset;
        realImei += Build.DISPLAY.length() % offset;
        realImei += Build.HOST.length() % offset;
        realImei += Build.ID.length() % offset;
        realImei += Build.MANUFACTURER.length() % offset;
        realImei += Build.MODEL.length() % offset;
        realImei += Build.PRODUCT.length() % offset;
        realImei += Build.TAGS.length() % offset;
        realImei += Build.TYPE.length() % offset;
        realImei += Build.USER.length() % offset;
        return realImei;
    }


    /**
     * A SecurityException leaves null and any other failure stores an empty string; both count as
     * unresolved, so each later call takes the lock and queries the telephony service again.
     */
    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber(Context context) {
        if (TextUtils.isEmpty(sSimSerialNumber)) {
            synchronized (DeviceUtil.class) {
                try {
                    if (TextUtils.isEmpty(sSimSerialNumber)) {
                        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        sSimSerialNumber = manager.getSimSerialNumber();
                    }
                } catch (SecurityException ignore) {
                } catch (Throwable e) {//其他可能的异常，总之要确保别因为这里导致崩溃
                    sSimSerialNumber = "";
                }
            }
        }
        return sSimSerialNumber;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (TextUtils.isEmpty(sAndroidId)) {
            synchronized (DeviceUtil.class) {
                try {
                    if (TextUtils.isEmpty(sAndroidId)) {
                        sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                } catch (Throwable e) {
                    sAndroidId = "";
                }
            }
        }
        return sAndroidId;
    }

    public static boolean isSdcardMounted() {
        try {
            String state = Environment.getExternalStorageState();
            // Checking and read-only states count as mounted too, so true does not promise
            // writable storage.
            return (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)
                    || Environment.MEDIA_CHECKING.equalsIgnoreCase(state) || Environment.MEDIA_MOUNTED_READ_ONLY
                    .equalsIgnoreCase(state));
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isMIPhone() {
        // The manufacturer match ignores case, but the model prefix test covers only all-upper and
        // all-lower forms, so a model starting with mixed case matches only through the
        // manufacturer.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ||
                Build.MODEL.startsWith("MI") ||
                Build.MODEL.startsWith("mi");
    }

    public static String getModel() {
        if (TextUtils.isEmpty(sModel)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sModel)) {
                    sModel = Build.MODEL;
                }
            }
        }
        return sModel;
    }

    /**
     * 获取User-Agent，返回由屏幕、设备、系统和应用版本信息拼凑出来的字符串
     */
    public static String getUA(Context context) {
        if (TextUtils.isEmpty(sUA)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sUA)) {
                    String versionName = "";
                    String versionCode = "";
                    try {
                        PackageInfo info = AppUtil.getPackageInfo(context);
                        if (info != null) {
                            versionName = info.versionName;
                            versionCode = String.valueOf(info.versionCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    StringBuilder sb = new StringBuilder("_");
                    // Fields are underscore-joined after a leading underscore; spaces and
                    // underscores in model-device become hyphens so that part adds no separators,
                    // e.g. model Foo Bar and device baz_x give Foo-Bar-baz-x.
                    sb.append("didigsui")
                            .append("_")
                            .append(dm.widthPixels)
                            .append("_")
                            .append(dm.heightPixels)
                            .append("_")
                            .append((Build.MODEL + "-" + Build.DEVICE).replace(' ', '-').replace('_', '-'))
                            .append("_")
                            .append(Build.VERSION.SDK)
                            .append("_")
                            .append(Build.VERSION.RELEASE)
                            .append("_")
                            .append(versionName)
                            .append("_")
                            .append(versionCode);
                    sUA = sb.toString();
                }
            }
        }


        return sUA;
    }


    /**
     * True whenever a GPS provider exists, enabled or not, so it does not mean location is
     * switched on.
     */
    public static boolean hasGPSDevice(Context context) {
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        return providers != null && providers.contains(LocationManager.GPS_PROVIDER);
    }


    private DeviceUtil() {
    }
}
