// Stand-in for the location SDK's time-service sources.
package com.didichuxing.bigdata.dp.locsdk.ntp;

public enum TimeSource {
    GPS,
    NTP
}
