package com.didi.sdk.net.http.mime;

import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The file is read when the part is written; its name goes in the disposition.
 */
public class FileMultipartBody implements MultipartBody {
  private final File mFile;
  private final MimeType mMimeType;

  public FileMultipartBody(final File file, final MimeType mimeType) {
    mFile = file;
    mMimeType = mimeType;
  }

  @Override
  public MimeType getMimeType() {
    return mMimeType;
  }

  @Override
  public String getFileName() {
    return mFile.getName();
  }

  @Override
  public void writeTo(final OutputStream out) throws IOException {
    new InputStreamMultipartBody(new FileInputStream(mFile), mMimeType).writeTo(out);
  }
}
