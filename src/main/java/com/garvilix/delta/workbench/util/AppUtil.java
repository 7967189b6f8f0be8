/*
 * Static helpers for the app: URL encoding and building, runtime permission requests and the
 * settings screens behind them, package and version queries, foreground detection, crash-report
 * text and small conversions. Package info, version name, version code and package name are cached
 * in volatile statics, filled by double-checked locking on DeviceUtil's class object. Crash
 * messages combine getDeviceInfo with getCrashInfo, applied to the throwable and then to each
 * cause in turn. Several helpers read the application context from BaseApplication rather than
 * taking one.
 */
package com.garvilix.delta.workbench.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.didi.sdk.log.Logger;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.util.TextUtil;
import com.didichuxing.foundation.util.AlgorithmUtil;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.Constant;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.app.SplashActivity;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.widget.BaseDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {

    private static final String PARAMS_ENCODING = "UTF-8";

    /**
     * Form-encodes as UTF-8, so spaces become '+': "a b&c" gives "a+b%26c". Null or empty input
     * gives an empty string, as does the encoding exception, which cannot occur for UTF-8.
     */
    public static String urlEncode(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return URLEncoder.encode(data, PARAMS_ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Inverse of urlEncode, so "a+b%26c" gives "a b&c"; null or empty input gives an empty string.
     * A malformed % escape raises IllegalArgumentException, which is not caught here.
     */
    public static String urlDecode(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return URLDecoder.decode(data, PARAMS_ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The "crash for:" header appears only for a non-empty type, and a null throwable returns just
     * that header, which may itself be empty. Otherwise the device info, a millisecond-precision
     * timestamp and the throwable's stack follow.
     */
    public static String createCrashMessage(Throwable ex, String type) {
        StringBuilder crash = new StringBuilder();
        if (!TextUtils.isEmpty(type)) {
            crash.append("crash for: ").append(type);
        }
        if (ex == null) {
            return crash.toString();
        }
        crash.append(AppUtil.getDeviceInfo(BaseApplication.getAppContext()));
        crash.append("\n").append("crashtime: ")
                .append(TimeUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss.SSS")).append("\n");
        crash.append("crashlog:").append("\n");
        crash.append(getCrashInfo(ex, true));
        // Walks the cause chain to its end; each cause after the top-level throwable is rendered
        // with the "Caused by: " prefix.
        Throwable cause = ex.getCause();
        while (cause != null) {
            crash.append(getCrashInfo(cause, false));
            cause = cause.getCause();
        }
        return crash.toString();
    }

    public static String createCrashMessage(Throwable ex) {
        return createCrashMessage(ex, null);
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemSDKName() {
        return Build.VERSION.RELEASE;
    }

    public static boolean checkGrantPermission(Activity context, String permission) {
        return checkGrantPermissions(context, permission);
    }

    /**
     * Collects every permission not yet granted and asks for all of them in one system request
     * with REQUEST_CODE_ASK_PERMISSIONS; the answer arrives later in the Activity's permission
     * callback. The return value reflects only the state before asking. It is false if any
     * permission was missing. It is true if all were granted or none were passed, and in that case
     * nothing is requested.
     */
    public static boolean checkGrantPermissions(Activity context, String... permissions) {
        boolean grant = true;
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                grant = false;
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.size() > 0) {
            ActivityCompat.requestPermissions(context, requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
        }
        return grant;
    }

    /**
     * From API 26 the answer is this app's own permission to install from unknown sources. Before
     * that it is the global INSTALL_NON_MARKET_APPS setting, where a missing setting counts as 0
     * and so as not allowed.
     */
    public static boolean hasInstallPackage(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        int install = 0;
        try {
            install = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return install == 1;
    }

    /**
     * Opens the screen where the user can allow installs: the per-app unknown-sources page from
     * API 26, the security settings before that. A non-Activity context has no task to launch
     * into, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public static void goSettingAppInstall(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String buildUrlWithParams(String url, String params) {
        if (url.contains("?"))
            return url + "&" + params;
        else
            return url + "?" + params;
    }

    public static String buildUrlWithPath(String url, String pathApp) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendPath(pathApp);
        return builder.toString();
    }

    /**
     * The content URI comes from Constant.getUriForPath. setFlags replaces any earlier flags. From
     * Android N the intent carries only the read grant that lets the installer open the URI;
     * before N it carries only FLAG_ACTIVITY_NEW_TASK.
     */
    public static void installApk(Context context, String path) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri = Constant.getUriForPath(context, new File(path));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isUrlValid(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * Foreground means the top activity's class name starts with this app's package name: package
     * "com.a.b" with top "com.a.b.app.SplashActivity" gives true. An empty package name gives
     * false, as do an unknown top activity and an activity class outside the package prefix.
     */
    public static boolean isRunningForeground(Context context) {
        String packageName = context.getPackageName();
        String topActivityClassName = AppUtil.getTopActivityName(context);
        if (TextUtil.isEmpty(packageName)) {
            return false;
        }
        if (TextUtil.isEmpty(topActivityClassName)) {
            return false;
        }
        if (topActivityClassName.startsWith(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a launcher-style MAIN intent for SplashActivity, as a tap on the app icon would, with
     * flags that allow starting from a non-Activity context and reset the task when needed.
     */
    public static void bringActivityToFront(Context activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        activity.startActivity(intent);
    }

    private static String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ComponentName componentName = getTopComponentName(context);
        if (componentName != null) {
            topActivityClassName = componentName.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * Returns the top activity of the most recent task. It gives null when the task list is null
     * or empty, and on the newer path also when no process entry for this pid has foreground
     * importance.
     */
    private static ComponentName getTopComponentName(Context context) {
        ComponentName cn = null;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, only own tasks are listed, so also check this process's importance.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            boolean foreground = false;
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == android.os.Process.myPid()
                            && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        foreground = true;
                    }
                }
            }
            if (!foreground) {
                return null;
            }
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

        if (runningTaskInfo != null && runningTaskInfo.size() >= 1) {
            cn = runningTaskInfo.get(0).topActivity;
        }
        return cn;
    }

    /**
     * @param pkgNames 需要检测的包名 (可有多个包名，使用','分隔)
     * @return <i>true</i> 已安装，<i>false</i> 未安装
     */
    public static boolean isInstalledApp(final String pkgNames) {
        if (TextUtil.isEmpty(pkgNames)) {
            return false;
        }
        // True as soon as any one of the comma-separated names resolves through
        // getPackageInfo(String).
        return getPackageInfo(pkgNames) != null;
    }

    /**
     * Splits on commas without trimming and returns the info of the first installed name, in the
     * given order. For "x.missing,com.z" the lookup of x.missing fails and com.z's info is
     * returned. A name with a surrounding space is looked up as written. When none is installed,
     * the input is empty or any other exception occurs, the result is null.
     */
    public static PackageInfo getPackageInfo(final String pkgNames) {
        if (TextUtil.isEmpty(pkgNames)) {
            return null;
        }
        try {
            String[] array = pkgNames.split(",");
            Context context = BaseApplication.getAppContext();
            PackageInfo pkg;
            PackageManager pm = context.getPackageManager();
            if (array != null) {
                for (String pkgName : array) {
                    pkg = null;
                    try {
                        pkg = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                        return pkg;
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * True for apps shipped in the system image as well as system apps updated since then.
     */
    public static boolean isSystemApp(ApplicationInfo pInfo) {
        return ((pInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
    }

    /**
     * Lazily filled caches shared by the getters below; volatile so that the unlocked first check
     * sees a fully published value. All of them lock on DeviceUtil.class and share that lock with
     * any other code that synchronizes on it.
     */
    private static volatile PackageInfo sPackageInfo;
    private static volatile String sVersionName;
    private static volatile int sVersionCode;
    private static volatile String sPackageName;

    /**
     * Cached after the first successful lookup; a failure is logged and leaves the cache null, so
     * the next call tries again.
     */
    public static PackageInfo getPackageInfo(Context context) {
        if (sPackageInfo == null) {
            synchronized (DeviceUtil.class) {
                if (sPackageInfo == null) {
                    try {
                        sPackageInfo = context.getPackageManager()
                                .getPackageInfo(getPackageName(context), PackageManager.GET_CONFIGURATIONS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return sPackageInfo;
    }

    /**
     * An empty value counts as not yet loaded, so when no package info or no version name is
     * available, the lookup is repeated on every call instead of being cached.
     */
    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(sVersionName)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sVersionName)) {
                    PackageInfo info = getPackageInfo(context);
                    sVersionName = (info == null) ? "" : info.versionName;
                }
            }
        }
        return sVersionName;
    }

    /**
     * Zero marks not yet loaded. Missing package info caches 1, which stops further retries, while
     * a real version code of 0 would be looked up again on every call.
     */
    public static int getVersionCode(Context context) {
        if (sVersionCode == 0) {
            synchronized (DeviceUtil.class) {
                if (sVersionCode == 0) {
                    PackageInfo info = getPackageInfo(context);
                    sVersionCode = (info == null) ? 1 : info.versionCode;
                }
            }
        }
        return sVersionCode;
    }

    /**
     * Cached from the first context passed in; later contexts are not consulted.
     */
    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(sPackageName)) {
            synchronized (DeviceUtil.class) {
                if (TextUtils.isEmpty(sPackageName)) {
                    sPackageName = context.getPackageName();
                }
            }
        }
        return sPackageName;
    }

    /**
     * MD5, via AlgorithmUtil.md5, of the character form of the named package's first signing
     * certificate. Any failure, including an unknown package, is logged and gives null.
     */
    public static String getAppSignatureMd5(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return AlgorithmUtil.md5(packageInfo.signatures[0].toCharsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the per-app heap limit in megabytes from getMemoryClass, not the device's current
     * free memory.
     */
    public static int getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    /**
     * Request code passed to requestPermissions in checkGrantPermissions; permission callbacks can
     * match results against 15.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 15;

    /**
     * Variant that also records the distribution channel from MarketHelper and has no type header.
     * ex must not be null, because ex.getCause() is called without a check.
     */
    public static String createCrashMessage(Context context, Throwable ex) {
        StringBuilder crash = new StringBuilder();

        crash.append(getDeviceInfo(context)).append("\n");
        crash.append("channel: ").append(MarketHelper.getMarket()).append("\n");
        crash.append("crashtime: ").append(TimeUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss.SSS")).append("\n");
        crash.append("crashlog:").append("\n");
        crash.append(getCrashInfo(ex, true));
        Throwable cause = ex.getCause();
        while (cause != null) {
            crash.append(getCrashInfo(cause, false));
            cause = cause.getCause();
        }
        return crash.toString();
    }

    /**
     * Four lines: device maker, model and OS release, then the login phone, the IMEI and the app
     * version name, e.g. "device: Maker Model(13)". There is no trailing newline, so callers add
     * their own separator.
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("device: ").append(Build.MANUFACTURER).append(" ")
                .append(SystemUtil.getModel()).append("(")
                .append(Build.VERSION.RELEASE).append(")").append("\n");
        sb.append("phone: ").append(LoginFacade.getPhone()).append("\n");
        sb.append("imei: ").append(SystemUtil.getIMEI(context)).append("\n");
        sb.append("app_ver: ").append(getVersionName(context));
        return sb.toString();
    }

    /**
     * Renders one throwable: its class name and localized message, then one "\tat:
     * Class.method(File:line)" line per frame, e.g. "\tat: com.a.B.run(B.java:42)". Causes after
     * the first get a "Caused by: " prefix, and a null throwable gives an empty string.
     */
    private static String getCrashInfo(Throwable ex, boolean isFirst) {
        if (ex == null) {
            return "";
        }
        StringBuilder crash = new StringBuilder();
        if (!isFirst) {
            crash.append("Caused by: ");
        }
        crash.append(ex.getClass().getName());
        crash.append(": ").append(ex.getLocalizedMessage()).append("\n");
        StackTraceElement[] traces = ex.getStackTrace();
        if (traces != null && traces.length > 0) {
            for (StackTraceElement trace : traces) {
                crash.append("\tat: ").append(trace.getClassName()).append(".").append(trace.getMethodName())
                        .append("(").append(trace.getFileName()).append(":").append(trace.getLineNumber()).append(")")
                        .append("\n");
            }
        }
        return crash.toString();
    }

    /**
     * Reverses in place and returns the same array, using length >> 1 swaps. [1,2,3] has end 1, so
     * one swap gives [3,2,1] and the odd middle element stays put. An empty array is returned
     * unchanged; null throws.
     */
    public static byte[] reverse(byte[] arraySrc) {
        int length = arraySrc.length;
        byte tmp;
        int end = length >> 1;
        for (int i = 0; i < end; i++) {
            tmp = arraySrc[i];
            arraySrc[i] = arraySrc[length - i - 1];
            arraySrc[length - i - 1] = tmp;
        }
        return arraySrc;
    }

    public static Spanned fromHtml(final String source) {
        // FROM_HTML_MODE_LEGACY keeps the parsing of the single-argument fromHtml used before
        // Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Resolved through the application context, so any caller can use it without a Context of its
     * own.
     */
    public static String getString(@StringRes int resId) {
        return BaseApplication.getAppContext().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return BaseApplication.getAppContext().getString(resId, formatArgs);
    }

    /**
     * 提醒用户手动打开权限
     *
     * @param permission 需要提示的权限
     */
    public static void askForPermission(final Activity context, final String permission) {
        // The message names the app twice, and also the permission when one is given; an empty
        // permission selects the generic text. Cancelling finishes the calling activity. The
        // positive button opens this app's details page in system settings, where the user can
        // grant the permission.
        final BaseDialog dialog = new BaseDialog(context);
        dialog.setDialogTitle(R.string.permission_request);
        String appName = AppUtil.getString(R.string.app_product_name);
        if (TextUtils.isEmpty(permission)) {
            dialog.setMessage(AppUtil.getString(R.string.permission_lack, appName, appName));
        } else {
            dialog.setMessage(AppUtil.getString(R.string.permission_lack_2, appName, permission, appName));
        }
        dialog.setNegativeButton(AppUtil.getString(R.string.cancel), v -> {
            dialog.dismiss();
            context.finish();
        });
        dialog.setPositiveButton(AppUtil.getString(R.string.go_app_settings), v -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        });
        dialog.show(false);
    }

    /**
     * 唤起MainActivity
     */
    public static void tryToStartMainActivity(Context context) {
        ActivityLifecycleManager alm = ActivityLifecycleManager.getInstance();
        // Starts SplashActivity only when ActivityLifecycleManager reports the main activity as
        // not running. SINGLE_TOP keeps an instance already at the top from being recreated, and
        // NEW_TASK lets non-Activity contexts start it.
        if (!alm.isMainActivityRunning()) {
            Logger.easylog("SchemeDispatcherActivity", "MainActivity is not running, start it.");
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
