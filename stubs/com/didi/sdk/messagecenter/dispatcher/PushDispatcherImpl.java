// Stand-in for the maker's push message center: hands topic messages of the channels to the MessageCenter.
package com.didi.sdk.messagecenter.dispatcher;

import com.didi.sdk.component.protocol.IPushDispatcher;
import com.didi.sdk.messagecenter.MessageCenter;

public class PushDispatcherImpl implements IPushDispatcher {
    public int dispatch(int topic, byte[] data) throws Exception {
        return MessageCenter.onTopicMessage(topic, data);
    }
}
