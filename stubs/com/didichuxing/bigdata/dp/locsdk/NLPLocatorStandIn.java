// Stand-in for the maker's network (wifi/cell) locator service behind the location SDK's DIDINLPManager,
// which cannot be had here. It answers a request from the system network provider's latest fix that the
// SDK handed it (or the provider's last known fix), and otherwise fails with the error the SDK would:
// 101 location off or not permitted, 301 no network, 103 nothing to locate from.
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.didichuxing.bigdata.dp.locsdk.net.NetUtils;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

public class NLPLocatorStandIn {
    public interface Answer {
        void onSucc(DIDILocation location);

        void onFail(ErrInfo errInfo);
    }

    private static final long VALID_MS = 60000L;

    private final Context mContext;
    private volatile boolean mStarted;
    private volatile DIDILocation mOSNetworkFix;
    private volatile long mInterval;

    public NLPLocatorStandIn(Context context) {
        mContext = context;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
        mOSNetworkFix = null;
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setOSNetworkFix(DIDILocation location) {
        if (location != null) {
            mOSNetworkFix = location;
        }
    }

    /** Answers at once on the calling thread. */
    public void locate(Answer answer) {
        DIDILocation fix = mOSNetworkFix;
        if (fix == null || System.currentTimeMillis() - fix.getLocalTime() > VALID_MS) {
            fix = lastKnownNetworkFix();
        }
        if (mStarted && fix != null) {
            answer.onSucc(DIDILocation.cloneFrom(fix));
            return;
        }
        ErrInfo err = new ErrInfo();
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean switchOn = lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        if (!Utils.isLocationPermissionGranted(mContext) || !switchOn) {
            err.setErrNo(101);
            err.setErrMessage("无定位权限，请授予应用定位相关权限,并开启定位开关和GPS。");
        } else if (!NetUtils.isNetWorkConnected(mContext)) {
            err.setErrNo(301);
            err.setErrMessage("网络连接错误，请检查网络。");
        } else {
            err.setErrNo(103);
            err.setErrMessage("无法获取用于定位的wifi热点或基站信息。");
        }
        answer.onFail(err);
    }

    private DIDILocation lastKnownNetworkFix() {
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location loc = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc == null || !Utils.locCorrect(loc)
                    || Math.abs(System.currentTimeMillis() - loc.getTime()) > VALID_MS) {
                return null;
            }
            return DIDILocation.loadFromSystemLoc(loc, ETraceSource.nlp,
                    EvilTransform.isOutOfMainLand(loc) ? 0 : 1);
        } catch (SecurityException e) {
            return null;
        }
    }
}
