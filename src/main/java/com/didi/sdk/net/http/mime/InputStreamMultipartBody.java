package com.didi.sdk.net.http.mime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stream is read to its end and closed when the part is written, so it can be written once.
 */
public class InputStreamMultipartBody implements MultipartBody {
  private final InputStream mInput;
  private final MimeType mMimeType;

  public InputStreamMultipartBody(final InputStream input, final MimeType mimeType) {
    mInput = input;
    mMimeType = mimeType;
  }

  @Override
  public MimeType getMimeType() {
    return mMimeType;
  }

  @Override
  public String getFileName() {
    return null;
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    try (InputStream in = mInput) {
      final byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
    }
  }
}
