package com.didichuxing.bigdata.dp.locsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A looper thread of the SDK (work or stat). Starting twice is harmless; posting starts it.
 */
public class LocThread extends HandlerThread {
    private volatile Handler mHandler;

    public LocThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    public Handler getHandler() {
        if (mHandler == null) {
            synchronized (this) {
                start();
                if (mHandler == null) {
                    mHandler = new Handler(getLooper());
                }
            }
        }
        return mHandler;
    }

    public boolean post(Runnable r) {
        return getHandler().post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return getHandler().postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    /**
     * Runs r at once when already on this thread, else posts it.
     */
    public void run(Runnable r) {
        if (Looper.myLooper() == getHandler().getLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
