/*
 * A typed time span whose length is fixed at construction as end minus start; for example, 1000 to
 * 4000 gives 3000.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2.stat;

public class Duration {

    int type;

    long duration;
    long start;
    long end;

    Duration(int type, long start, long end) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.duration = end - start;
    }
}
