/*
 * Answers one-off location requests by combining a cached GPS/FLP fix with a network location
 * (NLP) manager. start() registers a listener on the shared GPSFLPUnifier that keeps its latest
 * fix, starts the NLP manager and the sensor monitor, and reads whether inertial fixes count as
 * normal. stop() undoes this and clears both cached fixes. retrieveLocation() returns a copy of
 * the cached fix when the unifier judges it valid. Otherwise it asks for a GPS reboot and a single
 * NLP fix, which is reported only if no GPS/FLP fix was delivered in the meantime. start() must
 * run before retrieveLocation(), because only start() assigns the unifier.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.didichuxing.bigdata.dp.locsdk.ApolloProxy;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.bigdata.dp.locsdk.LogHelper;
import com.didichuxing.bigdata.dp.locsdk.SensorMonitor;
import com.didichuxing.bigdata.dp.locsdk.Utils;

public class DIDILocationStrategy implements ILocationStrategy {
    private DIDINLPManager mDIDINLPManager;
    private Context mContext;
    private GPSFLPUnifier mGPSFLPUnifier;
    /**
     * Latest fix pushed by the listener; only retrieveLocation reads it, and stop clears it.
     */
    private DIDILocation mGPSOrFLPLocation;
    private DIDILocation mNotifiedGPSOrFLPLocation;//已经通知回调成功的gps/flp
    //惯导是否当成normal定位来用
    private boolean mInertialAsNormal = false;
    private LocationUpdateInternalListener mGPSOrFLPLocationListener = new LocationUpdateInternalListener() {
        @Override
        public void onLocationUpdate(DIDILocation location, long interval) {
            //惯导点只有在当成normal定位时才记录
            if (!DIDILocation.SOURCE_FLP_INERTIAL.equals(location.getSource()) || mInertialAsNormal) {
                // An inertial-source fix is dropped unless mInertialAsNormal is set, so the
                // previous fix stays cached.
                mGPSOrFLPLocation = location;
            }
        }

        @Override
        public void onLocationErr(ErrInfo err, long interval) {
        }
    };

    /**
     * Set in start and used only for logging.
     */
    private boolean googleNlp;


    DIDILocationStrategy(Context context) {
        // The unifier, the NLP manager and the sensor monitor all receive this application
        // context.
        mContext = context.getApplicationContext();
    }

    @Override
    public void setInternalLocationListener(LocationUpdateInternalListener locationUpdateInternalListener) {

    }

    @Override
    public void start() {
        initGPSFLP();
        initDIDINLP();
        SensorMonitor.getInstance(mContext).start();

        // Read after the listener is registered, so a fix arriving before this line is filtered
        // with the earlier value (false after stop).
        mInertialAsNormal = ApolloProxy.getInstance().enableInertialVDRAsNormal();
        googleNlp = Utils.isGoogleNlp(mContext);
        LogHelper.logBamai("loc type didi, nlp is google: " + googleNlp);

    }

    @Override
    public void stop() {
        destroyGPSFLP();
        destoryDIDINLP();
        SensorMonitor.getInstance(mContext).stop();
        mInertialAsNormal = false;
    }

    @Override
    public void retrieveLocation(@NonNull final LocConfessor.RetrieveLocationCallback callback) {
        //先尝试retrieve下gps/flp当前定位点。若dy点已经通知成功gps/flp就上报gps，若没通知成功过，还是需要上报下nlp
        if (mGPSFLPUnifier.isLocationValid(mGPSOrFLPLocation)) {
            DIDILocation didiLocation = DIDILocation.cloneFrom(mGPSOrFLPLocation);
            callback.onLocationChanged(didiLocation);
            // Recording the delivered fix makes any still-pending NLP callback from an earlier
            // request stay silent.
            mNotifiedGPSOrFLPLocation = didiLocation;

            if (mDIDINLPManager != null) {//将gps/flp定位点交给nlp缓存
                mDIDINLPManager.setGPSOrFLPForCache(didiLocation);
            }
        } else {
            // Cleared so this request's NLP result can be reported; a later call that delivers a
            // GPS/FLP fix first sets it again and suppresses that result.
            mNotifiedGPSOrFLPLocation = null;
            //主动尝试重启gps
            mGPSFLPUnifier.tryRebootGPS();

            //request nlp location
            if (mDIDINLPManager != null) {
                mDIDINLPManager.startOnceLocation(new DIDINLPManager.DIDINLPLocationCallback() {
                    @Override
                    public void onDIDINLPLocationSucc(DIDILocation nlpLocation) {
                        if (mNotifiedGPSOrFLPLocation == null) {//判断下这过程中有没有gps信号,若没有就通知回去
                            callback.onLocationChanged(nlpLocation);
                        }
                    }

                    @Override
                    public void onDIDINLPLocationFail(ErrInfo err) {
                        if (mNotifiedGPSOrFLPLocation == null) {//判断下这过程中有没有gps信号,若没有就通知回去
                            callback.onLocationError(err.getErrNo(), err);
                        }
                    }
                });
            }


        }

    }



    @Override
    public void updateLocListenInterval(long interval) {
        if (mDIDINLPManager != null) {
            // The interval goes only to the NLP manager; GPS/FLP listening is not changed.
            mDIDINLPManager.setInterval(interval);
        }
    }

    @Override
    public void updateListenersInfo(StringBuilder infoBuilder) {
        if (mDIDINLPManager != null) {
            mDIDINLPManager.setListenersInfo(infoBuilder);
        }
    }


    private void initGPSFLP() {
        mGPSFLPUnifier = GPSFLPUnifier.getInstance();
        mGPSFLPUnifier.init(mContext);
        mGPSFLPUnifier.requestListenLoc(mGPSOrFLPLocationListener);
    }

    private void destroyGPSFLP() {
        if (mGPSFLPUnifier != null) {
            mGPSFLPUnifier.removeListenLoc(mGPSOrFLPLocationListener);
            mGPSFLPUnifier = null;
        }
        mGPSOrFLPLocation = null;
        mNotifiedGPSOrFLPLocation = null;
    }

    private void initDIDINLP() {
        // stop() nulls the manager, so each start after a stop builds a new one.
        if (mDIDINLPManager == null) {
            mDIDINLPManager = new DIDINLPManager(mContext);
        }
        mDIDINLPManager.start();
        LogHelper.logBamai("loc type didi, nlp is google: " + Utils.isGoogleNlp(mContext));

    }


    private void destoryDIDINLP() {
        if (mDIDINLPManager != null) {
            mDIDINLPManager.stop();
            mDIDINLPManager = null;
        }
    }


}
