/*
 * Runs a rectangle query for road links through JniUtils on the main thread and passes the result
 * to one listener. queryCache stores the bounds in fields and posts the shared Runnable, which
 * reads them when it runs, so setQueryListener must be called before the Runnable runs.
 */
package com.didi.flp.utils;

import android.os.Handler;
import android.os.Looper;

import com.didi.flp.JniUtils;
import com.didi.flp.data_structure.LinkBrief;

public class FishboneQueryUtils {
    private int minX, minY, maxX, maxY;
    private LinkBrief[] res;
    /**
     * The listener is called on any Throwable too, with res still null when the JNI call failed,
     * so a waiting caller is released.
     */
    private Runnable read = new Runnable() {
        @Override
        public void run() {
            try {
                res = JniUtils.queryLinkByRec(minX, minY, maxX ,maxY);
                mListener.querySuc(res);
            } catch (Throwable e) {
                mListener.querySuc(res);
            }
        }
    };
    private IQueryFishboneListener mListener;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The bounds are shared fields, so a second call before the posted Runnable runs overwrites
     * them, and both runs query the latest rectangle.
     */
    public void queryCache(int minx, int miny, int maxx, int maxy) {
        this.minX = minx;
        this.minY = miny;
        this.maxX = maxx;
        this.maxY = maxy;
        this.res = null;
        mMainHandler.post(read);
    }

    public void setQueryListener(IQueryFishboneListener listener) {
        this.mListener = listener;
    }
}
