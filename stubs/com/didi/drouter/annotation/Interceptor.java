// Stand-in for the maker's in-app router (DRouter): marks an interceptor; global ones run before every route.
package com.didi.drouter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Interceptor {
    boolean global() default false;

    int cache() default 0;
}
