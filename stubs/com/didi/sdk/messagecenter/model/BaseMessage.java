// Stand-in for the maker's push message center (MessageCenter): a topic message whose payload is the Wire message T.
package com.didi.sdk.messagecenter.model;

public class BaseMessage<T> {
    public T msg;
}
