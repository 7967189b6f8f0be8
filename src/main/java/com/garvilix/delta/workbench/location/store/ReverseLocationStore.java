/*
 * Resolves the city of the device's last known location and keeps it twice: in volatile fields for
 * this run and in a private SharedPreferences file for later runs. reverseLocAddress reads the
 * location on the caller's thread and queries the reverse-geocoding API on a single background
 * thread. It then posts save to the main thread, which writes both copies. The plain getters see
 * only this run's result, while the cached getters fall back to the stored value until a lookup
 * succeeds.
 */
package com.garvilix.delta.workbench.location.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.didi.map.geo.ReverseGeoApi;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 反地理编码：当前定位所在城市（id 与名称），内存一份，SharedPreferences 缓存一份。
 */
public class ReverseLocationStore {
    private static final String SP_NAME = "reverse_location";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_CITY_NAME = "city_name";
    /**
     * This value is both the in-memory default and the fallback when nothing is stored.
     */
    public static final int UNKNOWN_CITY_ID = -1;

    private static final ReverseLocationStore sInstance = new ReverseLocationStore();

    /**
     * A single worker thread runs lookups one at a time, in call order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Logger mLogger = LoggerFactory.getLogger(ReverseLocationStore.class);
    private volatile int mCityId = UNKNOWN_CITY_ID;
    private volatile String mCityName;

    private ReverseLocationStore() {
    }

    public static ReverseLocationStore getsInstance() {
        return sInstance;
    }

    /**
     * 用最近一次定位反查城市；没有定位时不发请求。结果回到主线程后写入内存和缓存。
     */
    public void reverseLocAddress(Activity activity, final int productId, final String mapKey) {
        if (activity == null) {
            return;
        }
        // The application context is kept for the later save, so the queued work does not hold the
        // activity.
        final Context context = activity.getApplicationContext();
        DIDILocationManager manager = DIDILocationManager.getInstance(context);
        final DIDILocation location = manager == null ? null : manager.getLastKnownLocation();
        if (location == null) {
            mLogger.info("reverseLocAddress: no location yet");
            return;
        }
        // Any coordinate type other than WGS84 is sent as gcj02.
        final String coordinate = location.getCoordinateType() == DIDILocation.COORDINATE_TYPE_WGS84 ? "wgs84" : "gcj02";
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ReverseGeoApi.Result result = ReverseGeoApi.reverse(location.getLatitude(),
                            location.getLongitude(), coordinate, productId, mapKey);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Saving on the main thread keeps every field write and preference
                            // edit on one thread.
                            save(context, result.cityId, result.cityName);
                        }
                    });
                } catch (Exception e) {
                    // A failed lookup only logs, and the previous city stays both in memory and in
                    // the cache.
                    mLogger.info("reverseLocAddress failed", e);
                }
            }
        });
    }

    private void save(Context context, int cityId, String cityName) {
        mCityId = cityId;
        mCityName = cityName;
        prefs(context).edit().putInt(KEY_CITY_ID, cityId).putString(KEY_CITY_NAME, cityName).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 本次运行反查到的城市 id，尚未反查到时为 -1
     */
    public int getCityId() {
        return mCityId;
    }

    public int getCachedCityId(Context context) {
        // A known in-memory id wins; with no context nothing can be read, so -1 comes back.
        if (mCityId != UNKNOWN_CITY_ID || context == null) {
            return mCityId;
        }
        return prefs(context).getInt(KEY_CITY_ID, UNKNOWN_CITY_ID);
    }

    /**
     * 本次运行反查到的城市名，尚未反查到时为 null
     */
    public String getCityName() {
        return mCityName;
    }

    public String getCachedCityName(Context context) {
        // The fallback is the stored name, or "" when none was ever saved, whereas a null context
        // returns null.
        if (mCityName != null || context == null) {
            return mCityName;
        }
        return prefs(context).getString(KEY_CITY_NAME, "");
    }
}
