// Stand-in for the maker's push SDK: connection state of the long connection.
package com.didi.sdk.push;

public interface PushConnectionListener {
    void onConnection(boolean connected);
}
