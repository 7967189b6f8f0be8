/*
 * Pairs the field name written in a part's disposition with the body that supplies the part's
 * type, file name and content.
 */
package com.didi.sdk.net.http.mime;

/**
 * A named part of a multipart form.
 */
public class MultipartFormPart {
  private final String mName;
  private final MultipartBody mBody;

  public MultipartFormPart(final String name, final MultipartBody body) {
    mName = name;
    mBody = body;
  }

  public String getName() {
    return mName;
  }

  public MultipartBody getBody() {
    return mBody;
  }
}
