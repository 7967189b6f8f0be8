// Stand-in for the maker's download engine: the engine API.
package com.didichuxing.download.engine;

import com.didichuxing.download.engine.load.DownloadRequest;

import java.io.File;

public interface DownloadEngine {
    void cancelAll();

    void downloadFile(DownloadRequest request);

    void release();

    File getDownloadFile(String md5);
}
