/*
 * Builds and manages paths on primary external storage. The directory getters resolve FileConfig
 * paths under the storage root and create them if absent, and the log path picks a file inside the
 * log directory. The remaining helpers check for, delete and split file names. Only mkDir checks
 * the write permission; getLogFilePath creates and lists the directory without checking it.
 */
package com.garvilix.delta.workbench.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    public static String getImageDir(Context context) {
        return mkDir(context, FileConfig.DIR_IMAGE);
    }

    public static String getLogDir(Context context) {
        return mkDir(context, FileConfig.DIR_LOG);
    }

    public static String getLogFilePath() {
        return getLogPath(FileConfig.DIR_LOG);
    }

    private static String getLogPath(String dir) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        if (!TextUtils.isEmpty(dir)) {
            path += dir;
        }
        File file = new File(path);
        if (!file.exists()) {//不存在
            file.mkdirs();
        }
        // The first name File.list returns is used, and its order is unspecified; an empty
        // directory gets a new yyyyMMdd_HHmmss name plus ".txt". If list returns null, the name
        // stays empty and only the directory path with a trailing separator is returned.
        String fileName = "";
        if (file.exists()) {
            String[] filenames = file.list();
            if (filenames != null) {//选择列出的第一个日志作为存储目标
                fileName = filenames.length > 0 ? filenames[0] : dataFormat() + ".txt";
            }
        }
        return file.getAbsoluteFile() + File.separator + fileName;
    }

    public static String dataFormat() {
        return TimeUtil.formatTime(TimeUtil.currentTimeMillis(),  "yyyyMMdd_HHmmss");
    }

    public static String mkDir(Context ctx, String dir) {
        // ctx must be an Activity because it is cast here; without WRITE_EXTERNAL_STORAGE, as
        // reported by AppUtil.checkGrantPermission, the result is null.
        if (!AppUtil.checkGrantPermission((Activity) ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        if (!TextUtils.isEmpty(dir)) {
            path += dir;
        }
        File file = new File(path);
        if (!file.exists()) {//不存在
            file.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件存储路径
     * @return 布尔值
     */
    public static boolean isExist(String path) {
        File file = new File(path);
        // Directories yield false; only an existing non-directory path yields true.
        return file.isDirectory() ? false : file.exists();
    }

    /**
     * @param targetFile 目标文件
     * @return true:删除成功;
     */
    public static boolean deleteFile(File targetFile) {
        // Missing paths and directories return false without deleting anything.
        if (targetFile.exists() && targetFile.isFile()) {
            return targetFile.delete();
        }
        return false;
    }

    /**
     * @param targetFile 目标文件
     * @return true:删除成功;
     */
    public static boolean deleteFile(String targetFile) {
        return deleteFile(new File(targetFile));
    }

    /**
     * 获取文件的扩展名
     */
    public static String getExtensionName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int extensionIndex = fileName.lastIndexOf('.');
            // "photo.jpg" gives "jpg", while "archive." (dot last) and "readme" (no dot) come back
            // unchanged; null or empty input is returned as is.
            if (extensionIndex > -1 && extensionIndex < (fileName.length() - 1)) {
                return fileName.substring(extensionIndex + 1);
            }
        }
        return fileName;
    }
}
