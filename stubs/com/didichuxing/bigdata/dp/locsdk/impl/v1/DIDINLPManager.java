// Stand-in for the location SDK's DIDI network locator client (the maker's wifi/cell locate service is not
// available): see NLPLocator. Answers asynchronously on the SDK work thread.
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import android.content.Context;

import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.bigdata.dp.locsdk.NLPLocator;

class DIDINLPManager {
    interface DIDINLPLocationCallback {
        void onDIDINLPLocationSucc(DIDILocation location);

        void onDIDINLPLocationFail(ErrInfo errInfo);
    }

    private final NLPLocator mLocator;
    private volatile DIDILocation mLastLoc4Filter;

    DIDINLPManager(Context context) {
        mLocator = new NLPLocator(context);
    }

    void start() {
        mLocator.start();
    }

    void stop() {
        mLocator.stop();
    }

    void setInterval(long interval) {
        mLocator.setInterval(interval);
    }

    void setLastLoc4Filter(DIDILocation location) {
        mLastLoc4Filter = location;
    }

    void updateNlpLocation(DIDILocation location) {
        mLocator.setOSNetworkFix(location);
    }

    void didiNetworkLocateAsyn(final DIDINLPLocationCallback callback) {
        ThreadDispatcher.getWorkThread().post(new Runnable() {
            @Override
            public void run() {
                mLocator.locate(new NLPLocator.Answer() {
                    @Override
                    public void onSucc(DIDILocation location) {
                        callback.onDIDINLPLocationSucc(location);
                    }

                    @Override
                    public void onFail(ErrInfo errInfo) {
                        callback.onDIDINLPLocationFail(errInfo);
                    }
                });
            }
        });
    }
}
