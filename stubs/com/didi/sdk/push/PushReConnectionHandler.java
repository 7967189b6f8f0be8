// Stand-in for the maker's push SDK: restarts the push when the connection drops while signed in.
package com.didi.sdk.push;

import com.didi.sdk.messagecenter.MessageCenter;

public class PushReConnectionHandler implements PushConnectionListener {
    @Override
    public void onConnection(boolean connected) {
        if (!connected) {
            MessageCenter.startPush();
        }
    }
}
