/*
 * Holds a part's bytes and writes them in one call, with no file name; without a given type the
 * part is sent as application/octet-stream. The array is stored, not copied.
 */
package com.didi.sdk.net.http.mime;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayMultipartBody implements MultipartBody {
  private final byte[] mData;
  private final MimeType mMimeType;

  public ByteArrayMultipartBody(final byte[] data) {
    this(data, MimeType.APPLICATION_OCTET_STREAM);
  }

  public ByteArrayMultipartBody(final byte[] data, final MimeType mimeType) {
    mData = data;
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
    out.write(mData);
  }
}
