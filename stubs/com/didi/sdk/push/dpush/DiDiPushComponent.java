// Stand-in for the maker's push SDK: the maker's own long-connection channel (a push channel, a host device: no connection is made on this host).
package com.didi.sdk.push.dpush;

import com.didi.sdk.component.protocol.IPushComponent;

public class DiDiPushComponent implements IPushComponent {
}
