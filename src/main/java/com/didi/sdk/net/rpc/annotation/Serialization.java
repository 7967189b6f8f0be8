/*
 * Method annotation holding a class literal, kept at runtime so reflection can read it when the
 * request body is encoded.
 */
package com.didi.sdk.net.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Serializer of the request body (com.didi.sdk.io). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Serialization {
    /**
     * Any class is accepted here; nothing in this annotation checks what it is.
     */
    Class<?> value();
}
