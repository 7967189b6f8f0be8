/*
 * Stream helpers. closeQuietly closes any Closeable, skipping null and swallowing IOException.
 * fileToMD5 streams a file through an MD5 digest in 8 KB chunks and formats the 16 digest bytes as
 * 32 hex characters.
 */
package com.didi.safety.god.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    private FileUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Lower-case hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String fileToMD5(File file) {
        // Declared outside the try so finally can close it; it stays null when getting the digest
        // or opening the file fails.
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end, and only the first n bytes of the buffer are new on each
            // pass, so only those are hashed.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns a signed byte such as -1 into 255, printed as ff; %02x pads 10 to
                // 0a, keeping two characters per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing file throws FileNotFoundException, an IOException, and so also gives null.
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
