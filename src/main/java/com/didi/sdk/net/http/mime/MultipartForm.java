/*
 * Writes a multipart/form-data body to a stream. The parts are copied into an unmodifiable list
 * when the form is built, so later changes to the caller's list do not reach the form. For each
 * part, writeTo emits the boundary line and the disposition and type headers in the form's
 * charset, then the body's own bytes, then a line break, and it ends with the closing boundary.
 * getContentType gives the header value that carries the same boundary.
 */
package com.didi.sdk.net.http.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A multipart/form-data body: its parts in order, each with a form-data disposition and its type, between
 * boundary lines.
 */
public class MultipartForm {
  private static final char[] BOUNDARY_CHARS =
      "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
  private static final SecureRandom RANDOM = new SecureRandom();

  private final Charset mCharset;
  private final String mBoundary;
  private final List<MultipartFormPart> mParts;

  public MultipartForm(final Charset charset, final String boundary, final List<MultipartFormPart> parts) {
    mCharset = charset;
    mBoundary = boundary;
    mParts = Collections.unmodifiableList(new ArrayList<>(parts));
  }

  /**
   * 30 to 40 random characters allowed in a boundary.
   */
  public static String generateBoundary() {
    final StringBuilder sb = new StringBuilder();
    final int count = RANDOM.nextInt(11) + 30;
    for (int i = 0; i < count; i++) {
      sb.append(BOUNDARY_CHARS[RANDOM.nextInt(BOUNDARY_CHARS.length)]);
    }
    return sb.toString();
  }

  public String getContentType() {
    return "multipart/form-data; boundary=" + mBoundary;
  }

  public void writeTo(final OutputStream out) throws IOException {
    for (final MultipartFormPart part : mParts) {
      final MultipartBody body = part.getBody();
      final StringBuilder head = new StringBuilder("--").append(mBoundary).append("\r\n")
          .append("Content-Disposition: form-data; name=\"").append(part.getName()).append('"');
      // Only bodies that report a file name, such as FileMultipartBody, get the filename
      // attribute.
      if (body.getFileName() != null) {
        head.append("; filename=\"").append(body.getFileName()).append('"');
      }
      head.append("\r\nContent-Type: ").append(body.getMimeType()).append("\r\n\r\n");
      out.write(head.toString().getBytes(mCharset));
      // The headers use the form's charset, but each body writes its own bytes, so a string body
      // is UTF-8 whatever mCharset is.
      body.writeTo(out);
      out.write("\r\n".getBytes(mCharset));
    }
    // The closing boundary has two trailing dashes and is written even when there are no parts.
    out.write(("--" + mBoundary + "--\r\n").getBytes(mCharset));
  }
}
