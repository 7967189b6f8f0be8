/*
 * Static helpers for the upgrade SDK: the device model, whitespace stripping, and a free-space
 * check on the storage that holds the app cache directory. init must run first, because
 * getSDFreeSpace reads the stored context; if it is null, the lookup fails inside the try block
 * and reports zero free bytes.
 */
package com.didichuxing.upgrade.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

/**
 * 升级SDK Utils
 */

public class Utils {

    /**
     * Set only by init and read only by getSDFreeSpace.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * 手机设备型号，例如：HUAWEI
     */
    public static String getModel() {
        String mModel = Build.MODEL;
        if (TextUtils.isEmpty(mModel)) {
            return "";
        }
        return mModel;
    }

    /**
     * 字符串去除空白串或回车
     */
    public static String deleteBlank(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // The pattern matches runs of spaces, tabs and newlines, so "a b\nc" becomes "abc"; null
        // or empty input returns "".
        return str.replaceAll("\\s*", "");
    }


    /**
     * 判断SDcard空间是否足够
     *
     * @param requiredSize 所需要的空间大小（byte单位）
     * @return true or false
     */
    public static boolean checkFreeSpace(long requiredSize) {
        // Equal values pass: with 4096 bytes free, a request of 4096 returns true. Because a
        // failed lookup yields 0, any positive request then fails.
        if (getSDFreeSpace() >= requiredSize) {
            return true;
        } else {
            UpLogger.d("UpgradeSDK_FileUtils", "sdcard have not enough space");
            return false;
        }
    }

    /**
     * 获取SD卡剩余空间大小
     *
     * @return long ，返回字节数
     */
    public static long getSDFreeSpace() {
        long blockSize = 0;
        long SDRoolSize = 0;
        long SDAvailSize = 0;
        try {
            // 取得缓存目录路径
            StatFs fs = new StatFs(mContext.getCacheDir().getPath());
            // 获取单个数据块的大小(Byte)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
                // 获取所有数据块数
                SDRoolSize = fs.getBlockCountLong();
                // 空闲的数据块的数量
                SDAvailSize = fs.getAvailableBlocksLong();
            } else {
                // Below API 18 the int getters are used, and their values widen to long.
                blockSize = fs.getBlockSize();
                // 获取所有数据块数
                SDRoolSize = fs.getBlockCount();
                // 空闲的数据块的数量
                SDAvailSize = fs.getAvailableBlocks();

            }
        } catch (Exception e) {
            // 出错时保留已取得的值，其余按0计算
        }
        // 返回SD卡空闲大小
        long sdFreeSpace = blockSize * SDAvailSize;// 单位Byte
        UpLogger.d("UpgradeSDK_FileUtils", "Total Size：" + (blockSize * SDRoolSize) + " Available Size：" + sdFreeSpace);
        return sdFreeSpace;
    }

}
