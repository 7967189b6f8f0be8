// Stand-in for the maker's download engine: progress of one byte range of a download.
package com.didichuxing.download.engine.db;

public class DownloadInfo {
    public Long id;
    public String url;
    public int threadId;
    public long start;
    public long end;
    public long progress;
    public long contentLength;

    public static DownloadInfo builder(String url, long start, long end, int threadId, long contentLength) {
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.start = start;
        info.end = end;
        info.threadId = threadId;
        info.contentLength = contentLength;
        return info;
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", threadId=" + threadId + ", start=" + start + ", end=" + end
                + ", progress=" + progress + "}";
    }
}
