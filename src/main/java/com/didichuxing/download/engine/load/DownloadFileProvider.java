package com.didichuxing.download.engine.load;

import java.io.File;
import java.io.IOException;

/**
 * Where downloads are written: a temp file per md5, renamed to the source file when complete.
 */
public interface DownloadFileProvider {
    File exist(String md5);

    boolean isSpaceAvailable();

    File temp(String md5) throws IOException;

    File source(String md5);

    boolean spaceEnable(long size);

    File rename(String md5) throws IOException;
}
