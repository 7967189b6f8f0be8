/*
 * A typed time span; duration is fixed at construction as end minus start, so start 1000 and end
 * 4500 give 3500.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v3.stat;

public class Duration {
    int type;
    long start;
    long end;
    long duration;

    Duration(int type, long start, long end) {
        this.type = type;
        this.start = start;
        this.end = end;
        duration = end - start;
    }
}
