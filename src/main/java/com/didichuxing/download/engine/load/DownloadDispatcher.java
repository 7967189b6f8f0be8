/*
 * A worker thread that takes range requests from the shared blocking queue one at a time, fetches
 * each byte range over HTTP and writes it into the target file at the range's start offset. Bytes
 * read are added to the range's DownloadInfo progress. That record is saved through the DAO
 * whenever a range stops before completion, so it can be resumed, and it is deleted once the range
 * is fully received. Outcomes go to the request's DownloadDelivery: onFail for HTTP and I/O
 * errors, onCancel when the request is canceled, and onComplete at end of stream.
 */
package com.didichuxing.download.engine.load;

import android.content.Context;

import com.didichuxing.download.engine.Utils;
import com.didichuxing.download.engine.db.DownloadDao;
import com.didichuxing.download.engine.db.DownloadInfo;
import com.didichuxing.upgrade.util.UpLogger;
import com.didiglobal.booster.instrument.ShadowThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;

public class DownloadDispatcher extends Thread {

    private volatile boolean isRunning = true;
    private BlockingQueue<DownloadRequest> blockingDeque;
    private HttpClient.HttpFactory factory;
    private static final int BUFFER_SIZE = 1024 * 5;
    private int threadId;
    private DownloadDao downloadDao;
    private DownloadInfo downloadInfo;
    private Context context;
    private DownloadDelivery delivery;
    private DownloadRequest request;
    private volatile boolean completed;
    private static final String TAG = "UpgradeSDK_Download";
    private static final String THREAD_NAME = "DownloadDispatcher-downloading";
    private static final String IDLE_THREAD_NAME = "DownloadDispatcher-Idle";

    DownloadDispatcher(BlockingQueue<DownloadRequest> blockingDeque,
                       HttpClient.HttpFactory factory,
                       int threadId,
                       DownloadDao downloadDao,
                       Context context) {
        super("\u200bcom.didichuxing.download.engine.load.DownloadDispatcher");
        this.blockingDeque = blockingDeque;
        this.factory = factory;
        this.threadId = threadId;
        this.downloadDao = downloadDao;
        this.context = context;
    }

    @Override
    public void run() {
        // take() blocks while idle. An interrupt from quit wakes it with InterruptedException, and
        // since isRunning is already false the loop then ends.
        while (isRunning) {
            try {
                setName(ShadowThread.makeThreadName(IDLE_THREAD_NAME,
                        "\u200bcom.didichuxing.download.engine.load.DownloadDispatcher"));
                request = blockingDeque.take();
                setName(ShadowThread.makeThreadName(THREAD_NAME,
                        "\u200bcom.didichuxing.download.engine.load.DownloadDispatcher"));
                downloadInfo = request.getDownloadInfo();
                UpLogger.d(TAG, "thread id is "
                        + downloadInfo.threadId
                        + " 开始工作");
                delivery = request.getDelivery();
                execute();

            } catch (InterruptedException e) {
                e.printStackTrace();
                UpLogger.d(TAG, "线程被 " + threadId + "打断了 completed" + completed);
                // The fields still hold the last request taken, so an unfinished range has its
                // progress saved and that request is removed from the queue.
                if (downloadDao != null && !completed && downloadInfo != null) {
                    downloadDao.update(downloadInfo);
                }
                if (delivery != null) {
                    //移除本次网络请求
                    delivery.remove(request);
                }

            }
        }
    }


    private void execute() {
        // Reset for each request, because the field keeps the previous range's value and the
        // finally block relies on it.
        completed = false;
        HttpClient client = factory.create(request.getUrl(),
                request.getStartPosition(),
                request.getEndPosition());
        InputStream is;
        RandomAccessFile raf = null;
        try {
            client.execute(false);
            UpLogger.d(TAG, "剩余下载的大小:" + Utils.getPrintSize(client.getContentLength()));
            if (!client.isSuccess()) {
                //网络链接失败
                delivery.onFail(request, null, DownloadFileListener.CONNECTION_FAIL);
                return;
            }

            if (client.getContentLength() == -1) {
                delivery.onFail(request, null, DownloadFileListener.CONTENT_LENGTH_FAIL);
                return;
            }
            is = client.getBody();
            // Mode rwd writes file content synchronously to the device. Seeking to the range start
            // lets several dispatchers write disjoint parts of one file.
            raf = new RandomAccessFile(request.getFile(), "rwd");
            raf.seek(request.getStartPosition());
            //开始往里写数据
            transferData(raf, is);
        } catch (IOException e) {
            e.printStackTrace();
            delivery.onFail(request, e, DownloadFileListener.NETWORK_IO_FAIL);
            UpLogger.e(TAG, "download --- " + e.getMessage());
        } finally {
            // Any exit that did not reach end of stream, whether a failure, a cancel or a quit,
            // saves the partial progress for resuming.
            if (downloadDao != null && !completed) {
                downloadDao.update(downloadInfo);
            }
            if (raf != null) {
                Utils.close(raf);
            }
            client.close();
        }
    }

    private void transferData(RandomAccessFile raf, InputStream is) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // Checked once per buffer, so quit stops the copy after the current read and returns
        // normally with completed still false.
        while (isRunning) {
            // A lost connection is thrown as an IOException, which execute reports as
            // NETWORK_IO_FAIL.
            if (!Utils.isNetworkAvailable(context)) {
                throw new SocketTimeoutException("网络连接失败");
            }
            if (request.isCanceled()) {
                delivery.onCancel();
                UpLogger.d(TAG, "线程 " + downloadInfo.threadId + " 取消任务");
                return;
            }
            n = is.read(buffer);
            // A negative read means end of stream. The range is done only if all its bytes arrived.
            if (n < 0) {
                // A range from 0 to 99 holds 100 bytes, so end of stream with progress 80 is
                // treated as an I/O failure rather than as completion.
                if (downloadInfo.progress < (downloadInfo.end - downloadInfo.start) + 1) {
                    throw new IOException("stream ended before range was fully received");
                }
                //下载完成了
                completed = true;
                UpLogger.d(TAG, "线程 " + downloadInfo.threadId + " 下载完成" + downloadInfo);
                // Only a record with an id is deleted, and only when its progress equals the range
                // size exactly.
                if (downloadInfo.id != null) {
                    long threadSize = (downloadInfo.end - downloadInfo.start) + 1;
                    if (threadSize == downloadInfo.progress) {
                        //如果线程大小 和 下载进度一样大，就代表该线程已经下载完毕，从数据库中删除它
                        downloadDao.delete(downloadInfo);
                    }
                }
                delivery.onComplete(request);
                return;
            }
            raf.write(buffer, 0, n);
            downloadInfo.progress += n;
            //下载进度
            delivery.notifyProgress();
        }
        //正常走到这里就是被停止了
        UpLogger.d(TAG, "线程被主动停止了 结束文件读取任务");
    }

    /**
     * isRunning is cleared before the interrupt, so the woken take ends the run loop instead of
     * waiting again.
     */
    void quit() {
        isRunning = false;
        interrupt();
        UpLogger.d(TAG, "主动停止线程");

    }
}
