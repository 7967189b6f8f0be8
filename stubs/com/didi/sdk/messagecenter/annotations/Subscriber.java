// Stand-in for the maker's push message center (MessageCenter): binds a message class to a push topic.
package com.didi.sdk.messagecenter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Subscriber {
    int topicInt();
}
