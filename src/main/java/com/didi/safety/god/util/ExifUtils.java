/*
 * Reads the EXIF orientation tag from a content URI's stream and turns it into degrees of
 * rotation, giving 0 for every missing, plain, mirrored or unreadable case.
 */
package com.didi.safety.god.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ExifUtils {

    private ExifUtils() {
    }

    /**
     * Degrees the picture must be turned to stand upright, from its EXIF orientation; 0 when it has none.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, for example when the provider has crashed; that is
            // treated as no orientation.
            if (in == null) {
                return 0;
            }
            // A missing tag reads as ORIENTATION_NORMAL and so ends in the default branch.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, undefined and the mirrored orientations (flips, transpose, transverse)
                // land here; their mirroring is ignored.
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // A missing file (FileNotFoundException is an IOException), a SecurityException or a
            // malformed header all give 0.
            return 0;
        } finally {
            // Runs after each return above; in is still null if the stream was never opened.
            FileUtils.closeQuietly(in);
        }
    }
}
