// Stand-in for the maker's in-app router (DRouter): marks a route target; scheme, host and path are regular expressions, empty meaning any.
package com.didi.drouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Router {
    String scheme() default "";

    String host() default "";

    String path();

    /** The caller's callback waits for Result.complete(Request). */
    boolean waiting() default false;
}
