/*
 * Builds a MultipartForm by collecting named parts in order, each wrapping a body chosen from the
 * kind of data given. Every addBody overload wraps its data in a body type, pairs it with the name
 * as a MultipartFormPart, and appends it to the shared list. Charset and boundary can be changed
 * at any point before build, which hands the charset, the boundary and the part list to the form.
 */
package com.didi.sdk.net.http.mime;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultipartFormBuilder {
  private final List<MultipartFormPart> mParts = new ArrayList<>();
  private Charset mCharset = MIME.CHARSET_UTF_8;
  /**
   * A boundary is generated once, when the builder is created, so calling build several times
   * reuses it unless setBoundary replaces it.
   */
  private String mBoundary = MultipartForm.generateBoundary();

  public Charset getCharset() {
    return mCharset;
  }

  public MultipartFormBuilder setCharset(final Charset charset) {
    mCharset = charset;
    return this;
  }

  public String getBoundary() {
    return mBoundary;
  }

  public MultipartFormBuilder setBoundary(final String boundary) {
    mBoundary = boundary;
    return this;
  }

  public MultipartFormBuilder addPart(final MultipartFormPart part) {
    mParts.add(part);
    return this;
  }

  public MultipartFormBuilder addPart(final String name, final MultipartBody body) {
    return addPart(new MultipartFormPart(name, body));
  }

  public MultipartFormBuilder addBody(final String name, final byte[] data) {
    return addPart(name, new ByteArrayMultipartBody(data));
  }

  public MultipartFormBuilder addBody(final String name, final byte[] data, final MimeType mimeType) {
    return addPart(name, new ByteArrayMultipartBody(data, mimeType));
  }

  public MultipartFormBuilder addBody(final String name, final File file) {
    // The MIME type is guessed from the file itself rather than taken from the caller.
    return addPart(name, new FileMultipartBody(file, MimeType.guess(file)));
  }

  public MultipartFormBuilder addBody(final String name, final InputStream inputStream) {
    // A stream's content type is unknown, so it is always sent as application/octet-stream.
    return addPart(name, new InputStreamMultipartBody(inputStream, MimeType.APPLICATION_OCTET_STREAM));
  }

  public MultipartFormBuilder addBody(final String name, final Object object) {
    return addBody(name, object, MimeType.TEXT_PLAIN);
  }

  public MultipartFormBuilder addBody(final String name, final Object object, final MimeType mimeType) {
    // String.valueOf turns a null object into the text "null" instead of throwing.
    return addPart(name, new StringMultipartBody(String.valueOf(object), mimeType));
  }

  public MultipartForm build() {
    String boundary = mBoundary;
    // setBoundary accepts null, so a fresh boundary is generated here.
    if (boundary == null) {
      boundary = MultipartForm.generateBoundary();
    }
    return new MultipartForm(mCharset, boundary, mParts);
  }
}
