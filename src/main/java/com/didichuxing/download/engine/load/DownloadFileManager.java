/*
 * Implements the download engine by splitting a file download into byte-range requests that worker
 * threads from a DownloadRequestQueue fetch in parallel into one temp file. downloadFile runs on
 * the caller's thread and does the network, duplicate, already-finished and storage checks.
 * Planning runs on a single-thread executor, so requests are planned one after another. It either
 * resumes the ranges the DAO holds for the URL or probes the content length and cuts it into
 * threadSize ranges. All ranges of one file share a single DownloadDelivery, which reports
 * progress and renames the temp file once every range completes.
 */
package com.didichuxing.download.engine.load;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.didichuxing.download.engine.DownloadEngine;
import com.didichuxing.download.engine.Utils;
import com.didichuxing.download.engine.db.DownloadDao;
import com.didichuxing.download.engine.db.DownloadInfo;
import com.didichuxing.upgrade.util.UpLogger;
import com.didiglobal.booster.instrument.ShadowExecutors;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

public class DownloadFileManager implements DownloadEngine {
    private DownloadRequestQueue requestQueue;
    private HttpClient.HttpFactory factory;
    private Context context;
    private int threadSize;
    private DownloadDao downloadDao;
    /**
     * Holds the last request passed to downloadFile; complete reads it to report a file that is
     * already finished.
     */
    private DownloadRequest request;
    private Handler handler = new Handler(Looper.getMainLooper());
    private DownloadFileProvider fileProvider;
    private static final String TAG = "UpgradeSDK_FileManager";
    private Executor executor = ShadowExecutors.newOptimizedSingleThreadExecutor(
        "\u200bcom.didichuxing.download.engine.load.DownloadFileManager");

    public static class Builder {

        private HttpClient.HttpFactory httpFactory;
        private Context context;
        private int threadSize;
        private DownloadDao downloadDao;
        private DownloadFileProvider fileProvider;
        private static final int DEFAULT_THREAD_SIZE = 1;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder httpFactory(HttpClient.HttpFactory httpFactory) {
            this.httpFactory = httpFactory;
            return this;
        }

        public Builder downloadDao(DownloadDao downloadDao) {
            this.downloadDao = downloadDao;
            return this;
        }

        public Builder threadSize(int threadSize) {
            this.threadSize = threadSize;
            return this;
        }

        public Builder fileProvider(DownloadFileProvider fileProvider) {
            this.fileProvider = fileProvider;
            return this;
        }

        /**
         * context and downloadDao are required. The HTTP factory, file provider and thread count
         * fall back to defaults, and only a thread count of exactly zero becomes 1.
         */
        public DownloadFileManager builder() {
            if (context == null) {
                throw new NullPointerException("context must be not null");
            }
            if (downloadDao == null) {
                throw new NullPointerException("downloadDao must be not null");
            }
            if (httpFactory == null) {
                httpFactory = new HttpUrlConnectionClient.HttpUrlFactory();
            }
            if (threadSize == 0) {
                this.threadSize = DEFAULT_THREAD_SIZE;
            }

            if (fileProvider == null) {
                this.fileProvider = FileProvider.getInstance();
            }
            return new DownloadFileManager(this);
        }
    }

    public DownloadFileManager(Builder builder) {
        this.factory = builder.httpFactory;
        this.context = builder.context;
        this.threadSize = builder.threadSize;
        this.downloadDao = builder.downloadDao;
        this.fileProvider = builder.fileProvider;
        // The queue is started at construction and stopped only by release.
        requestQueue = new DownloadRequestQueue(threadSize, factory, downloadDao, context);
        requestQueue.start();
    }

    @Override
    public void cancelAll() {
        requestQueue.cancelAll();
    }

    @Override
    public void downloadFile(final DownloadRequest request) {
        if (!Utils.isNetworkAvailable(context)) {
            request.getListener().onFail(new IOException("net work not available"),
                DownloadFileListener.CONNECTION_FAIL);
            UpLogger.d(TAG, "当前网络不可用");
            return;
        }
        // A request already in the queue is ignored with no callback.
        if (requestQueue.contains(request)) {
            UpLogger.d(TAG, "下载任务已经存在了");
            return;
        }

        this.request = request;
        final File downloadFile;
        File file = fileProvider.exist(request.getMd5());
        // A finished file for this md5 is reported complete at once, on the caller's thread,
        // without network access.
        if (file != null && file.exists()) {
            UpLogger.d(TAG, "已经下载完成了");
            complete();
            return;
        }
        try {
            if (!fileProvider.isSpaceAvailable()) {
                //存储空间不可用时重新初始化下载目录
                FileProvider.getInstance().intDownloadFileStorage(context);
            }
            // Storage and temp-file errors are reported as CREATE_FILE_FAIL before any download
            // work is queued.
            downloadFile = fileProvider.temp(request.getMd5());
        } catch (IOException e) {
            e.printStackTrace();
            request.getListener().onFail(e, DownloadFileListener.CREATE_FILE_FAIL);
            return;
        }
        // Planning does a blocking DAO read and possibly a blocking HTTP request, so it runs off
        // the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startDownload(request, downloadFile);
            }
        });
    }

    @Override
    public void release() {
        requestQueue.cancelAll();
        requestQueue.stop();
    }

    @Override
    public File getDownloadFile(String md5) {
        // A null or empty md5 returns null without asking the file provider.
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        return fileProvider.source(md5);
    }

    /**
     * 判断书否要缓存下载
     */
    private void startDownload(DownloadRequest request, File downloadFile) {
        List<DownloadInfo> downloadInfoList = downloadDao.get(request.getUrl());
        // Saved range records mean an earlier run stopped partway, so those ranges are resumed
        // instead of probing the length again.
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            //如果数据库中有值，则切割文件 顺利执行
            //直接去下载吧
            startDownloadFileFromCache(request, downloadFile);
        } else {
            long contentLength;
            try {
                contentLength = getContentLength(request);
                if (!fileProvider.spaceEnable(contentLength)) {
                    fail(request, new IOException("not enough space."),
                        DownloadFileListener.NO_SPACE_FAIL);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                fail(request, e, DownloadFileListener.CONNECTION_FAIL);
                return;
            }
            // Without a known length the ranges cannot be computed, so the download stops here.
            if (contentLength == -1) {
                fail(request, new IllegalArgumentException("content length 返回-1"),
                    DownloadFileListener.CONNECTION_FAIL);
                UpLogger.d(TAG, "content length 返回-1");
                return;
            }
            UpLogger.d(TAG, "总长度:" + Utils.getPrintSize(contentLength));
            startDownloadFile(request, contentLength, downloadFile);

        }
    }

    /**
     * Reports the file found by md5 through the listener directly, without going through the
     * main-thread handler.
     */
    private void complete() {
        request.getListener().onComplete(fileProvider.source(request.getMd5()));
    }

    /**
     * 出现错误
     */
    private void fail(final DownloadRequest request, final Throwable throwable, final int status) {
        // This posts to the main thread and uses the given request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.getListener().onFail(throwable, status);
            }
        });
    }


    /**
     * 读取缓存下载
     */
    private void startDownloadFileFromCache(DownloadRequest request,
                                            File downloadFile) {
        // The list is read again here; a null result is reported directly on the planning thread
        // as CONNECT_DB_FAILED.
        List<DownloadInfo> list = downloadDao.get(request.getUrl());
        if (list == null) {
            request.getListener().onFail(new IOException("read cache file failed"),
                DownloadFileListener.CONNECT_DB_FAILED);
            return;
        }
        DownloadDelivery delivery = null;
        for (final DownloadInfo info : list) {
            DownloadRequest downloadRequest = request.copy();
            downloadRequest.setDownloadInfo(info);
            // 如果已经下载过了 则开头位置往前面一个字节
            long startPos = info.start + (info.progress > 0
                ? (info.progress - 1) : 0);
            // Stepping back one byte fetches the last saved byte again. For example, start 100
            // with progress 50 gives startPos 149 and progress 49, so the re-read byte brings
            // progress back to 50 and end of stream still matches the full range size.
            downloadRequest.setStartPosition(startPos);
            //如果当前有下载的值，则往前挪一个字节
            info.progress = info.progress > 0 ? (info.progress - 1) : 0;

            downloadRequest.setEndPosition(info.end);
            downloadRequest.setFile(downloadFile);
            UpLogger.d(TAG, "线程 " + info.threadId + " 已经下载了 "
                + Utils.getPrintSize(info.progress));
            // Only the first copy creates the shared delivery, sized by list.size(), so completion
            // waits for every saved range of this URL.
            if (delivery == null) {
                delivery = new DownloadDelivery(downloadRequest, list.size(), fileProvider);
            }

            downloadRequest.setDelivery(delivery);
            requestQueue.add(downloadRequest);
        }
    }

    /**
     * 开始下载文件
     */
    private void startDownloadFile(final DownloadRequest request,
                                   long contentLength,
                                   File downloadFile) {
        //平均每个线程下载的长度
        long size = contentLength / threadSize;
        UpLogger.d(TAG, "平均长度:" + Utils.getPrintSize(size));
        DownloadDelivery delivery = null;
        for (int i = 0; i < threadSize; i++) {
            DownloadRequest downloadRequest = request.copy();
            long startPos = i * size;
            long endPos;
            // Every range but the last ends just before the next one starts. The last runs to
            // contentLength - 1 and takes the remainder, e.g. length 10 with 3 threads gives 0-2,
            // 3-5 and 6-9.
            if (i != threadSize - 1) {
                endPos = (i + 1) * size - 1;
            } else {
                endPos = contentLength - 1;
            }
            // A fresh record with thread index i is built for each range; the dispatcher hands it
            // to the DAO's update if the range stops early.
            DownloadInfo info = DownloadInfo.builder(request.getUrl(),
                startPos,
                endPos,
                i,
                contentLength);

            downloadRequest.setDownloadInfo(info);
            downloadRequest.setFile(downloadFile);
            if (delivery == null) {
                delivery = new DownloadDelivery(downloadRequest, threadSize, fileProvider);
            }
            downloadRequest.setStartPosition(startPos);
            downloadRequest.setEndPosition(endPos);
            downloadRequest.setDelivery(delivery);
            requestQueue.add(downloadRequest);
        }
    }

    private long getContentLength(DownloadRequest request) throws IOException {
        // Probes with a range of 0 to 0 and returns whatever length the client reports, -1
        // included; the caller checks for -1.
        HttpClient client = factory.create(request.getUrl(), 0, 0);
        client.execute(true);
        return client.getContentLength();
    }
}
