/*
 * Reads the install channel from the app's own APK. It scans the zip entries for the first name
 * starting with channelTag, either at the root or under META-INF/. It then returns the text
 * between the first and second underscore of that name, falling back to defChannel.
 */
package com.garvilix.delta.workbench.util;

import android.content.Context;
import android.text.TextUtils;

import com.garvilix.delta.workbench.BaseApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/***
 * 获取渠道信息
 *
 */

public class MarketHelper {
    private static String channelTag;
    private static String defChannel = "0";

    /**
     * 初始化
     *
     * @param channelTag 渠道映射文件前缀
     */
    public static void init(String channelTag, String defChannel) {
        // Must run before getMarket: a null channelTag makes startsWith throw
        // NullPointerException, which getMarket does not catch.
        MarketHelper.channelTag = channelTag;
        MarketHelper.defChannel = defChannel;
    }

    /**
     * @see #init(String, String)
     */
    public static String getMarket() {
        Context ctx = BaseApplication.getAppContext();
        String apkPath = ctx.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        String mapping = "";
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            ZipEntry entry;
            String entryName;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                entryName = entry.getName();
                // Only the first matching entry is used; the rest are not scanned.
                if (entryName.startsWith(channelTag)
                        || entryName.startsWith("META-INF/" + channelTag)) {
                    mapping = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Example: with tag "chan", entry "META-INF/chan_7_a" splits into "META-INF/chan", "7" and
        // "a", giving "7". With no match, mapping stays empty, splits to one element and returns
        // defChannel, which is "0" unless init changed it.
        String[] result = mapping.split("_");

        if (result == null || result.length < 2 || TextUtils.isEmpty(result[1])) {
            return defChannel;
        }
        return result[1];
    }
}
