// Stand-in for the maker's push SDK: the Xiaomi channel (a push channel, a host device: no connection is made on this host).
package com.didi.sdk.push.mi;

import com.didi.sdk.component.protocol.IPushComponent;

public class MiPushComponent implements IPushComponent {
}
