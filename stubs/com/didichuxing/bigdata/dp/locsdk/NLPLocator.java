// Stand-in for the client of the maker's network (wifi/cell) locate service behind the location SDK's
// DIDINLPManager. It sends the wifi scan and the serving cell to https://map.maker.example/v1/location
// (answered here by stubserver.NlpLocationServer, through the stand-in host routing) and hands on the fix as
// "didi_wifi" / "didi_cell". With nothing to send, or when the service cannot place them, it uses the system
// network provider's latest fix the SDK gave it (or the provider's last known fix); otherwise it fails with the
// error the SDK would: 101 location off or not permitted, 301 no network, 103 nothing to locate from.
package com.didichuxing.bigdata.dp.locsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.didichuxing.bigdata.dp.locsdk.net.NetUtils;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.HostRouting;

public class NLPLocator {
    public interface Answer {
        void onSucc(DIDILocation location);

        void onFail(ErrInfo errInfo);
    }

    public static final String URL = "https://map.maker.example/v1/location";
    private static final long VALID_MS = 60000L;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(HostRouting.interceptor())
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();

    private final Context mContext;
    private volatile boolean mStarted;
    private volatile DIDILocation mOSNetworkFix;
    private volatile long mInterval;

    public NLPLocator(Context context) {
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

    /** Answers on the calling thread (a network request may block it for a few seconds). */
    public void locate(Answer answer) {
        JSONObject request = buildRequest();
        if (mStarted && request != null && NetUtils.isNetWorkConnected(mContext)) {
            DIDILocation fix = askService(request);
            if (fix != null) {
                answer.onSucc(fix);
                return;
            }
        }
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

    /** The wifi scan and the serving LTE cell, or null when there is neither. */
    @SuppressLint("MissingPermission")
    private JSONObject buildRequest() {
        try {
            JSONObject req = new JSONObject();
            JSONArray wifis = new JSONArray();
            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scan = wm == null ? null : wm.getScanResults();
            if (scan != null) {
                for (ScanResult r : scan) {
                    if (r.BSSID != null) {
                        wifis.put(new JSONObject().put("mac", r.BSSID).put("level", r.level));
                    }
                }
            }
            req.put("wifis", wifis);
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cells = tm == null ? null : tm.getAllCellInfo();
            if (cells != null) {
                for (CellInfo c : cells) {
                    if (c.isRegistered() && c instanceof CellInfoLte) {
                        CellIdentityLte id = ((CellInfoLte) c).getCellIdentity();
                        req.put("cell", new JSONObject().put("mcc", id.getMcc()).put("mnc", id.getMnc())
                                .put("lac", id.getTac()).put("cid", id.getCi()));
                        break;
                    }
                }
            }
            return wifis.length() == 0 && !req.has("cell") ? null : req;
        } catch (SecurityException | org.json.JSONException e) {
            return null;
        }
    }

    private DIDILocation askService(JSONObject request) {
        Request httpRequest = new Request.Builder().url(URL)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), request.toString()))
                .build();
        try (Response response = CLIENT.newCall(httpRequest).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("errno", -1) != 0) {
                LogHelper.logBamai("network locate: " + json.optString("errmsg"));
                return null;
            }
            double lat = json.getDouble("lat");
            double lng = json.getDouble("lng");
            DIDILocation loc = new DIDILocation("wifi".equals(json.optString("source")) ? "didi_wifi" : "didi_cell",
                    lng, lat, (float) json.getDouble("accuracy"), System.currentTimeMillis());
            loc.setCoordinateType(EvilTransform.isOutOfMainLand(lng, lat)
                    ? DIDILocation.COORDINATE_TYPE_WGS84 : DIDILocation.COORDINATE_TYPE_GCJ02);
            return loc;
        } catch (IOException | org.json.JSONException e) {
            LogHelper.logBamai("network locate failed: " + e.getMessage());
            return null;
        }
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
