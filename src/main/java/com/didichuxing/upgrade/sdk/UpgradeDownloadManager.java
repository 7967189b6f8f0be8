/*
 * Downloads an upgrade package, verifies it and starts installation, reporting each stage to an
 * IUpgradeCallback on the main thread. downloadFile stores the context and callback, releases any
 * earlier engine, and submits a request built from the entity's URL and MD5. The engine listener
 * turns progress, failure and completion into Handler messages. On completion, patch checks a full
 * package by MD5. For a differential package it first checks MD5, free space and the output file,
 * then checks the output's MD5 and renames it. One shared instance holds the current context,
 * callback and engine, so each new download replaces those of the previous one.
 */
package com.didichuxing.upgrade.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.didichuxing.download.engine.DownloadEngine;
import com.didichuxing.download.engine.DownloadFactory;
import com.didichuxing.download.engine.load.DownloadFileListener;
import com.didichuxing.download.engine.load.DownloadRequest;
import com.didichuxing.download.engine.load.FileProvider;
import com.didichuxing.upgrade.bean.DownloadEntity;
import com.didichuxing.upgrade.util.FileUtils;
import com.didichuxing.upgrade.util.UpLogger;
import com.didichuxing.upgrade.util.Utils;

import java.io.File;

public class UpgradeDownloadManager {

    private static final String TAG = "UpgradeSDK_DownLoad";
    private Context mContext;

    private static UpgradeDownloadManager instance;
    private DownloadEngine downloadEngine;
    private IUpgradeCallback mCallback;
    /**
     * Set and cleared only inside the handler, so it changes when queued messages are delivered,
     * not when downloadFile is called; right after that call it can still read false.
     */
    private boolean isDownloading = false;

    // 更新 UI
    private static final int WHAT_DOWNLOAD_START = 0x0001;
    private static final int WHAT_DOWNLOAD_PROGRESS = 0x0002;
    private static final int WHAT_DOWNLOAD_SUCCESS = 0x0003;
    private static final int WHAT_DOWNLOAD_FAILED = 0x0004;
    private static final int WHAT_PATCH_START = 0x0005;
    /**
     * Patch failures carry a code in arg1: 4 rename failed, 5 not enough free space, 6 package MD5
     * mismatch, 7 APK MD5 mismatch, 9 output file not created.
     */
    private static final int WHAT_PATCH_FAILED = 0x0006;
    private static final int WHAT_PATCH_SUCCESS = 0x0007;

    /**
     * Bound to the main looper, so every callback method runs on the UI thread whichever thread
     * the engine listener calls from.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 下载开始
                case WHAT_DOWNLOAD_START:
                    isDownloading = true;
                    if (mCallback != null) {
                        mCallback.onDownloadStart();
                    }
                    break;
                // 下载进度
                case WHAT_DOWNLOAD_PROGRESS:
                    // Progress also sets the flag, so a progress message still marks a download as
                    // running even if no start message came first.
                    isDownloading = true;
                    if (mCallback != null) {
                        mCallback.onDownloadProgress(msg.arg1);
                    }
                    break;
                // 下载成功
                case WHAT_DOWNLOAD_SUCCESS:
                    isDownloading = false;
                    if (mCallback != null) {
                        mCallback.onDownloadSuccess();
                    }
                    break;
                // 下载失败
                case WHAT_DOWNLOAD_FAILED:
                    // msg.obj is an empty string when the engine passes no throwable, and can be
                    // null when the throwable has no message.
                    isDownloading = false;
                    if (mCallback != null) {
                        mCallback.onDownloadFailed(msg.arg1, (String) msg.obj);
                    }
                    break;
                // 差分包合成开始
                case WHAT_PATCH_START:
                    // Patch messages leave isDownloading unchanged; the success message queued
                    // before patch runs has already cleared it.
                    if (mCallback != null) {
                        mCallback.onPatchStart();
                    }
                    break;
                // 合并APK失败
                case WHAT_PATCH_FAILED:
                    if (mCallback != null) {
                        mCallback.onPatchFailed(msg.arg1);
                    }
                    break;
                // 合并APK成功
                case WHAT_PATCH_SUCCESS:
                    // installApk sits inside the callback null check, so with no callback set a
                    // verified APK is not installed.
                    if (mCallback != null) {
                        File apkFile = (File) msg.obj;
                        mCallback.onPatchSuccess(apkFile);
                        FileUtils.installApk(mContext, apkFile.getAbsolutePath());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private UpgradeDownloadManager() {
    }

    /**
     * Creates the shared instance on first use; the synchronized block with a second null check
     * keeps two racing threads from each creating one.
     */
    public static UpgradeDownloadManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeDownloadManager.class) {
                if (instance == null) {
                    instance = new UpgradeDownloadManager();
                }
            }
        }
        return instance;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void downloadFile(Context context, final DownloadEntity downloadEntity, IUpgradeCallback callback) {
        // Messages still queued from an earlier download are delivered to this new callback,
        // because the handler reads mCallback when it handles each message.
        mContext = context;
        mCallback = callback;
        // Releases the engine of any earlier call before a fresh engine is created for this
        // request.
        release();
        final DownloadEngine engine = new DownloadFactory(mContext).create();
        downloadEngine = engine;

        DownloadRequest request = new DownloadRequest.Builder().listener(new DownloadFileListener() {
            @Override
            public void onProgress(long cur, long total) {
                int progress = 0;
                // A total below 1 reports 100 and avoids dividing by zero; otherwise the maths
                // runs in double and truncates, e.g. cur 512 of total 2048 gives 25.
                if (total < 1) {
                    progress = 100;
                } else {
                    progress = (int) (cur * 100d / total); // 当前进度
                }
                sendMessage(WHAT_DOWNLOAD_PROGRESS, progress, null);
            }

            @Override
            public void onFail(Throwable e, int exceptionCode) {
                String msg = "";
                if (e != null) {
                    msg = e.getMessage();
                }
                sendMessage(WHAT_DOWNLOAD_FAILED, exceptionCode, msg);
                // 释放引用
                engine.release();
            }

            @Override
            public void onComplete(File file) {
                // Success is queued before patch runs, so the callback sees download success
                // before patch start, since both pass through the same queue.
                sendMessageWhat(WHAT_DOWNLOAD_SUCCESS);
                // 释放引用
                downloadEngine.release();
                // 合成差分包
                patch(downloadEntity, file);
            }

            @Override
            public void onCancel() {
            }
        }).progressInterval(100) // 进度回调间隔
                .url(downloadEntity.downloadUrl)
                .md5(downloadEntity.apkMD5)
                .builder();
        // 提交下载任务
        sendMessageWhat(WHAT_DOWNLOAD_START);
        // The start message was queued before submission, so onDownloadStart is delivered before
        // any progress even if the engine reports at once.
        downloadEngine.downloadFile(request);
    }

    public void release() {
        if (downloadEngine != null) {
            downloadEngine.release();
        }
    }

    /**
     * After the patch start message, each path sends exactly one patch success or failure message,
     * unless a call throws.
     */
    private void patch(DownloadEntity downloadEntity, File file) {
        // TODO: 差分包合成尚未实现
        sendMessageWhat(WHAT_PATCH_START);

        // On the full-package path the downloaded file itself is the APK; its MD5 must match
        // apkMD5, otherwise the code is 7.
        if (downloadEntity.isApk) { // 全量包
            if (FileUtils.checkMD5(downloadEntity.apkMD5, file)) { // 校验文件 md5
                // md 验证成功，开启安装流程
                sendMessage(WHAT_PATCH_SUCCESS, 0, file);
            } else {
                sendMessage(WHAT_PATCH_FAILED, 7, null);
            }
        } else { // 差分包
            // 校验差分包 MD5
            if (!FileUtils.checkMD5(downloadEntity.patchMD5, file)) {
                UpLogger.e(TAG, "patch md5 = ");
                sendMessage(WHAT_PATCH_FAILED, 6, null);
                return;
            }
            // 检查剩余空间
            if (!Utils.checkFreeSpace(downloadEntity.apkSize)) {
                // 空间不足
                sendMessage(WHAT_PATCH_FAILED, 5, null);
                // 删除无用文件
                FileUtils.deleteFile(file);
                UpLogger.e(TAG, "文件空间不足");
                return;
            }

            // 获取旧 apk 路径
            FileUtils.getSourceApkPath(mContext, mContext.getPackageName());

            FileProvider fileProvider = FileProvider.getInstance();
            // The output is named upgrade.apk; a null from createFile ends the patch with code 9.
            File newApkStorageFile = FileUtils.createFile(mContext, "upgrade.apk");
            if (newApkStorageFile == null) {
                UpLogger.e(TAG, "文件创建失败");
                sendMessage(WHAT_PATCH_FAILED, 9, null);
                return;
            }

            //删除已存在的文件
            FileUtils.deleteFile(newApkStorageFile);

            // 校验新 apk 的 md5
            if (FileUtils.checkMD5(downloadEntity.apkMD5, newApkStorageFile)) {
                // md5 验证成功，开启安装流程
                File apkFile = fileProvider.create("");
                if (apkFile == null) {
                    apkFile = newApkStorageFile;
                }
                // renameTo signals failure by returning false, which maps to code 4; when
                // fileProvider.create returns null, the file is renamed to itself.
                if (newApkStorageFile.renameTo(apkFile)) {
                    sendMessage(WHAT_PATCH_SUCCESS, 0, apkFile);
                } else {
                    sendMessage(WHAT_PATCH_FAILED, 4, null);
                    UpLogger.e(TAG, "apk 重新命名失败");
                }
            } else {
                UpLogger.e(TAG, "apk 文件md5 校验失败");
                sendMessage(WHAT_PATCH_FAILED, 7, null);
                // The downloaded file is deleted here and after the free-space check, but kept
                // after the other failures.
                FileUtils.deleteFile(file);
            }
        }
    }

    private void sendMessageWhat(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Builds a message with arg1 holding a progress value or error code and obj holding a file or
     * message text, then posts it to the main-thread handler.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.obj = obj;
        handler.sendMessage(message);
    }

}
