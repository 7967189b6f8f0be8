// Stand-in for the maker's push message center (MessageCenter): receives the messages of one subscription.
package com.didi.sdk.messagecenter.interfaces;

public interface IHandler<T> {
    void handle(T msg);
}
