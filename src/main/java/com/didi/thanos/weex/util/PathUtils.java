/*
 * Resolves where module content lives on disk: a cache root and a temp root, each under the
 * app-specific external files directory when available and under internal files storage otherwise.
 * Beneath each root sits one subdirectory per module code. Root paths are computed once and kept
 * in static fields for the rest of the process.
 */
package com.didi.thanos.weex.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.thanos.weex.model.ThanosConfig;

import java.io.File;

public final class PathUtils {

    private PathUtils() {
    }

    public static final String THANOS_CACHE_DIR = "thanos";
    private static String sThanosCacheDir;

    public static final String THANOS_TEMP_CACHE_DIR = "thanos_temp";
    private static String sThanosTempCacheDir;

    /**
     * getExternalFilesDir returns null when shared storage is unavailable; whichever root the
     * first call picks is kept even if storage becomes available later.
     */
    public static String getCachePath(Context context) {
        if (sThanosCacheDir == null) {
            File file;
            File file2 = context.getExternalFilesDir(THANOS_CACHE_DIR);
            if (file2 == null) {
                file = new File(context.getFilesDir(), THANOS_CACHE_DIR);
            } else {
                file = file2;
            }
            sThanosCacheDir = file.getAbsolutePath();
        }
        return sThanosCacheDir;
    }

    public static String getTempCachePath(Context context) {
        if (sThanosTempCacheDir == null) {
            File file;
            File file2 = context.getExternalFilesDir(THANOS_TEMP_CACHE_DIR);
            if (file2 == null) {
                file = new File(context.getFilesDir(), THANOS_TEMP_CACHE_DIR);
            } else {
                file = file2;
            }
            sThanosTempCacheDir = file.getAbsolutePath();
        }
        return sThanosTempCacheDir;
    }

    public static File getModuleCacheDir(@NonNull ThanosConfig.DataBean module) {
        return getModuleCacheDir(module.getModuleCode());
    }

    public static File getModuleTempDir(@NonNull ThanosConfig.DataBean module) {
        return getModuleTempDir(module.getModuleCode());
    }

    /**
     * Builds only a path under the temp root using the context held by ThanosManager; the
     * directory itself is not created here.
     */
    public static File getModuleTempDir(String moduleCode) {
        File modulePath = new File(PathUtils.getTempCachePath(ThanosManager.getInstance().getContext()),
                moduleCode);
        return modulePath;
    }

    public static File getModuleCacheDir(@NonNull String moduleCode) {
        File modulePath = new File(PathUtils.getCachePath(ThanosManager.getInstance().getContext()),
                moduleCode);
        return modulePath;
    }

}
