/*
 * Holds a part's text and encodes it with MIME.CHARSET_UTF_8 on every write, whatever charset the
 * form uses. It has no file name, so the disposition carries only the field name.
 */
package com.didi.sdk.net.http.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Text written as UTF-8.
 */
public class StringMultipartBody implements MultipartBody {
  private final String mText;
  private final MimeType mMimeType;

  public StringMultipartBody(final String text, final MimeType mimeType) {
    mText = text;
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
    out.write(mText.getBytes(MIME.CHARSET_UTF_8));
  }
}
