/*
 * Callback contract for one file download: progress, cancel, completion with the finished file,
 * and failure with a failType taken from the numeric failure codes declared here. DownloadDelivery
 * posts its calls to the main thread.
 */
package com.didichuxing.download.engine.load;

import java.io.File;

public interface DownloadFileListener {

    /**
     * 出错了
     */
    int CONNECTION_FAIL = 1;

    /**
     * content length 返回-1
     */
    int CONTENT_LENGTH_FAIL = 2;

    /**
     * 网络IO问题
     */
    int NETWORK_IO_FAIL = 3;

    /**
     * 创建文件失败
     */
    int CREATE_FILE_FAIL = 4;

    /**
     * 空间不足
     */
    int NO_SPACE_FAIL = 5;

    /**
     * md5校验失败
     */
    int PATCH_MD5_CHECK_FAIL = 6;

    /**
     * md5校验失败
     */
    int MD5_CHECK_FAIL = 7;

    /**
     * patch 过程失败
     */
    int PATCH_FAIL = 8;

    /**
     * 创建文件失败
     */
    int PATCH_CREATE_FILE_FAIL = 9;

    /**
     * 读取缓存文件失败
     */
    int CONNECT_DB_FAILED = 10;

    void onProgress(long progress, long total);

    void onCancel();

    void onComplete(File file);

    void onFail(Throwable t, int failType);

}
