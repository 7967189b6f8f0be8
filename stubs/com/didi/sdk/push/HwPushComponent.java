// Stand-in for the maker's push SDK: the Huawei channel (a push channel, a host device: no connection is made on this host).
package com.didi.sdk.push;

import com.didi.sdk.component.protocol.IPushComponent;

public class HwPushComponent implements IPushComponent {
}
