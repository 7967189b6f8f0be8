/*
 * Static helpers for the upgrade flow. checkMD5 verifies a downloaded file against an expected
 * hash, and createFile places new files in an upgrade folder under the app's files dir.
 * getSourceApkPath finds the installed apk, and installApk hands a finished apk to the system
 * installer.
 */
package com.didichuxing.upgrade.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Files of the upgrade: md5 check, the new apk's file, the installed apk and the install intent.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean checkMD5(String md5, File file) {
        // Null arguments or a missing file count as a mismatch rather than an error.
        if (md5 == null || file == null || !file.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, 32 in all; the comparison ignores
                // case, so an uppercase expected md5 also matches.
                sb.append(String.format("%02x", b));
            }
            return md5.equalsIgnoreCase(sb.toString());
        } catch (Exception e) {
            // Read or digest failures are also reported as a mismatch.
            return false;
        }
    }

    public static File createFile(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir = new File(dir, "upgrade");
        // Returns null when the folder cannot be created, so callers must check the result.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static String getSourceApkPath(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.sourceDir;
        } catch (Exception e) {
            // Returns null when the package is not installed.
            return null;
        }
    }

    /** Opens the system installer on the apk (through the app's file provider from N on). */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file uri cannot be shared with another app, so a content uri from
            // the androidx FileProvider under this authority is used instead, with read permission
            // granted to the installer.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".blueking.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
