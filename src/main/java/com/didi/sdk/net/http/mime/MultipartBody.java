package com.didi.sdk.net.http.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The content of one part.
 */
public interface MultipartBody {
  MimeType getMimeType();

  /**
   * The file name sent in the part's disposition, or null.
   */
  String getFileName();

  void writeTo(OutputStream out) throws IOException;
}
