package com.didi.sdk.net.http.mime;

import java.io.File;
import java.net.URLConnection;

/**
 * The media type of a multipart part.
 */
public final class MimeType {
  public static final MimeType APPLICATION_OCTET_STREAM = new MimeType("application/octet-stream");
  public static final MimeType TEXT_PLAIN = new MimeType("text/plain");

  private final String mValue;

  public MimeType(final String value) {
    mValue = value;
  }

  /**
   * From the file name's extension; octet stream when it is not known.
   */
  public static MimeType guess(final File file) {
    final String type = URLConnection.guessContentTypeFromName(file.getName());
    return type == null ? APPLICATION_OCTET_STREAM : new MimeType(type);
  }

  @Override
  public String toString() {
    return mValue;
  }
}
