// Stand-in for the maker's hybrid framework timing recorder: notes when the page host started, the load began, the
// page started and finished, and logs the spans once on flush.
package com.garmetro.garvilix.hybrid.framework;

import android.os.SystemClock;
import android.util.Log;

public class FusionTimeRecorder {
    private final String mUrl;
    private final boolean mIntercepted;
    private long mActivityStarted;
    private long mLoadBegan;
    private long mPageStarted;
    private long mPageFinished;

    public FusionTimeRecorder(String url, boolean intercepted) {
        mUrl = url;
        mIntercepted = intercepted;
    }

    public void activityStarted() {
        mActivityStarted = SystemClock.elapsedRealtime();
    }

    public void beginLoadUrl() {
        mLoadBegan = SystemClock.elapsedRealtime();
    }

    public void pageStarted() {
        mPageStarted = SystemClock.elapsedRealtime();
    }

    public void pageFinished() {
        mPageFinished = SystemClock.elapsedRealtime();
    }

    /** Logs the spans of the last load; nothing when no load began since the last flush. */
    public void flush() {
        if (mLoadBegan == 0) {
            return;
        }
        Log.i("FusionTimeRecorder", mUrl + " cached=" + mIntercepted + " init=" + (mLoadBegan - mActivityStarted)
                + "ms start=" + (mPageStarted - mLoadBegan) + "ms finish=" + (mPageFinished - mLoadBegan) + "ms");
        mLoadBegan = 0;
    }
}
