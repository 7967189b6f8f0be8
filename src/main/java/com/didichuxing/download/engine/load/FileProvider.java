/*
 * Process-wide file layout for downloads. intDownloadFileStorage must run first; until then create
 * returns null, temp and rename throw, and both space checks report false. A download lives in
 * <md5>.tmp while it is being written and is renamed to <md5>.apk when complete.
 */
package com.didichuxing.download.engine.load;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Download files under the app's external (or internal) files dir, folder "download".
 */
public class FileProvider implements DownloadFileProvider {

    private static final FileProvider INSTANCE = new FileProvider();
    private File dir;

    private FileProvider() {
    }

    public static FileProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void intDownloadFileStorage(Context context) {
        // The external files dir can be null when that storage is unavailable, so internal storage
        // is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        dir = new File(base, "download");
        dir.mkdirs();
    }

    public synchronized File create(String name) {
        return dir == null ? null : new File(dir, name);
    }

    @Override
    public File exist(String md5) {
        File source = source(md5);
        // Returns null unless the finished file is already on disk.
        return source != null && source.exists() ? source : null;
    }

    @Override
    public synchronized boolean isSpaceAvailable() {
        return dir != null && dir.exists();
    }

    @Override
    public File temp(String md5) throws IOException {
        File file = create(md5 + ".tmp");
        if (file == null) {
            throw new IOException("download storage not initialised");
        }
        // An existing temp file is returned as it is, not recreated.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    @Override
    public File source(String md5) {
        return create(md5 + ".apk");
    }

    @Override
    public synchronized boolean spaceEnable(long size) {
        // Requires strictly more usable bytes than requested.
        return dir != null && dir.getUsableSpace() > size;
    }

    @Override
    public File rename(String md5) throws IOException {
        File temp = create(md5 + ".tmp");
        File source = source(md5);
        // Fails if storage is not initialised or if renameTo returns false, for example when there
        // is no temp file.
        if (temp == null || !temp.renameTo(source)) {
            throw new IOException("cannot rename download " + md5);
        }
        return source;
    }
}
