/*
 * Carries one download's url, md5, listener and progress interval, all set through the Builder. It
 * also carries per-range state (start and end offsets, target file, stored info, delivery), which
 * is filled in by setters after copy. The cancel flag can only be set from within this package,
 * and it is read by whoever runs the request.
 */
package com.didichuxing.download.engine.load;

import com.didichuxing.download.engine.db.DownloadInfo;

import java.io.File;

/**
 * One download (url, md5, listener); the manager copies it into one request per byte range.
 */
public class DownloadRequest {

    private DownloadFileListener listener;
    private long progressInterval;
    private String url;
    private String md5;
    private long startPosition;
    private long endPosition;
    private File file;
    private DownloadInfo downloadInfo;
    private DownloadDelivery delivery;
    /**
     * Volatile so that a cancel made on one thread is seen by the worker thread reading
     * isCanceled.
     */
    private volatile boolean canceled;

    public static class Builder {
        private final DownloadRequest request = new DownloadRequest();

        public Builder listener(DownloadFileListener listener) {
            request.listener = listener;
            return this;
        }

        public Builder progressInterval(long interval) {
            request.progressInterval = interval;
            return this;
        }

        public Builder url(String url) {
            request.url = url;
            return this;
        }

        public Builder md5(String md5) {
            request.md5 = md5;
            return this;
        }

        /**
         * Returns the single instance the builder holds, so any builder calls made after this
         * still change that same request.
         */
        public DownloadRequest builder() {
            return request;
        }
    }

    /** A request for the same download with no range set yet. */
    public DownloadRequest copy() {
        // The range offsets, file, info and delivery stay unset and canceled is false, so each
        // copy starts as a fresh range of the same download.
        DownloadRequest copy = new DownloadRequest();
        copy.listener = listener;
        copy.progressInterval = progressInterval;
        copy.url = url;
        copy.md5 = md5;
        return copy;
    }

    public DownloadFileListener getListener() {
        return listener;
    }

    public long getProgressInterval() {
        return progressInterval;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadDelivery getDelivery() {
        return delivery;
    }

    public void setDelivery(DownloadDelivery delivery) {
        this.delivery = delivery;
    }

    public boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
    }

    /** Same download: same url and md5. */
    boolean sameDownload(DownloadRequest other) {
        // String.valueOf turns a null url or md5 into the text null, and equals against a null
        // field is false, so two requests whose urls are both null never match.
        return other != null && String.valueOf(url).equals(other.url) && String.valueOf(md5).equals(other.md5);
    }
}
