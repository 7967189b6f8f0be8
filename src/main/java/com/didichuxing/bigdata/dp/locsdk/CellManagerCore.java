/*
 * Keeps the cells the telephony service reports, with registered (serving) cells moved to the
 * front, and tracks whether the front cell changed since the last cell location request. init must
 * come first to obtain the TelephonyManager; before it and after destroy, refresh returns at once
 * and the list stays as it is. Every public method is synchronized on the instance, so the list
 * and the stored key change together. cgiNeedUpdate and requestCgiLocationUpdate both refresh
 * first, then compare or store the front cell's key.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells the telephony service reports, serving cell first. A cell location update is due
 * when the serving cell differs from the one of the last request.
 */
public abstract class CellManagerCore implements ICellManager {
    /**
     * The value the platform reports for a cell identity field it does not know; refineCellT drops
     * entries carrying it.
     */
    private static final int UNAVAILABLE = Integer.MAX_VALUE;

    private Context mContext;
    private TelephonyManager mTelephonyManager;
    private final List<Cgi> mDetected = new ArrayList<>();
    /**
     * Key of the front cell at the last requestCgiLocationUpdate; null when nothing was requested
     * since reset or no cell was seen then.
     */
    private String mRequestedKey;

    @Override
    public synchronized void init(Context context) {
        // Prefers the application context, so the held context does not keep a passed-in activity
        // alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        refresh();
    }

    @Override
    public synchronized void destroy() {
        reset();
        mTelephonyManager = null;
    }

    @Override
    public synchronized boolean cgiNeedUpdate(boolean isHandleFence) {
        refresh();
        // With no cells seen no update is reported, even when a key was stored earlier.
        if (mDetected.isEmpty()) {
            return false;
        }
        // A null stored key never equals a real key, so the first cell seen after reset counts as
        // a change.
        return !mDetected.get(0).key().equals(mRequestedKey);
    }

    @Override
    public synchronized void requestCgiLocationUpdate() {
        refresh();
        mRequestedKey = mDetected.isEmpty() ? null : mDetected.get(0).key();
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void refresh() {
        if (mTelephonyManager == null) {
            return;
        }
        List<CellInfo> infos;
        try {
            infos = mTelephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            infos = null;
        }
        // Clears before the null check, so a failed or denied read leaves an empty list rather
        // than stale cells.
        mDetected.clear();
        if (infos == null) {
            return;
        }
        for (CellInfo info : infos) {
            Cgi cgi = toCgi(info);
            if (cgi == null) {
                continue;
            }
            // Each registered cell is inserted at index 0, so with several registered cells the
            // last one in the platform's order ends up first; unregistered cells keep their order
            // behind them.
            if (info.isRegistered()) {
                mDetected.add(0, cgi);
            } else {
                mDetected.add(cgi);
            }
        }
    }

    /**
     * LTE uses tac as the area code and ci as the cell id; any other CellInfo type gives null and
     * is skipped by refresh.
     */
    private static Cgi toCgi(CellInfo info) {
        if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            return new Cgi(id.getMcc(), id.getMnc(), id.getTac(), id.getCi(),
                    ((CellInfoLte) info).getCellSignalStrength().getDbm(), "lte");
        } else if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            return new Cgi(id.getMcc(), id.getMnc(), id.getLac(), id.getCid(),
                    ((CellInfoGsm) info).getCellSignalStrength().getDbm(), "gsm");
        } else if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            return new Cgi(id.getMcc(), id.getMnc(), id.getLac(), id.getCid(),
                    ((CellInfoWcdma) info).getCellSignalStrength().getDbm(), "wcdma");
        }
        return null;
    }

    @Override
    public synchronized void reset() {
        mDetected.clear();
        mRequestedKey = null;
    }

    /**
     * Drops neighbour entries that carry no cell id.
     */
    @Override
    public synchronized void refineCellT() {
        for (int i = mDetected.size() - 1; i >= 0; i--) {
            Cgi c = mDetected.get(i);
            // Walks backwards so removing index i does not shift entries still to be visited;
            // every entry is checked, the front one included.
            if (c.cid == UNAVAILABLE || c.cid <= 0 || c.lac == UNAVAILABLE) {
                mDetected.remove(i);
            }
        }
    }

    @Override
    public synchronized List<Cgi> getDetectedCgiList() {
        // Returns a copy, so callers can iterate it while another thread's refresh rewrites the
        // list.
        return new ArrayList<>(mDetected);
    }

    /**
     * The device's ANDROID_ID (the IMEI is not readable by ordinary apps).
     */
    @Override
    public synchronized String getDeviceId() {
        // Null before init has run.
        if (mContext == null) {
            return null;
        }
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
