/*
 * A one-shot latch that turns the listener callback into a blocking wait: querySuc stores the
 * result and counts down, and waitForResult waits up to a timeout.
 */
package com.didi.flp.utils;

import com.didi.flp.data_structure.LinkBrief;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QueryFishboneLatch extends CountDownLatch implements IQueryFishboneListener {
    LinkBrief[] mResult = null;

    public QueryFishboneLatch() {
        super(1);
    }

    /**
     * Returns null on timeout, on interruption and when the query itself delivered null. Because
     * the count starts at 1, later querySuc calls only overwrite mResult.
     */
    public LinkBrief[] waitForResult(long timeoutMs) {
        try {
            if (await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return mResult;
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public void querySuc(LinkBrief[] result) {
        mResult = result;
        countDown();
    }
}
