// Stand-in for the maker's push SDK: the GeTui channel (a push channel, a host device: no connection is made on this host).
package com.didi.sdk.push.getui;

import com.didi.sdk.component.protocol.IPushComponent;

public class GeTuiPushComponent implements IPushComponent {
}
