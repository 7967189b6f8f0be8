/*
 * Constants shared by the multipart classes; StringMultipartBody encodes its text with this UTF-8
 * charset.
 */
package com.didi.sdk.net.http.mime;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants of multipart bodies.
 */
public final class MIME {
  public static final Charset CHARSET_UTF_8 = StandardCharsets.UTF_8;

  private MIME() {
  }
}
