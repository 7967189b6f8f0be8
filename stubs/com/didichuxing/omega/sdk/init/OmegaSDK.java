// Stand-in for the maker's Omega analytics SDK. Nothing is uploaded: every event goes to the log (tag "Omega"),
// and to the print-log listener the app sets.
package com.didichuxing.omega.sdk.init;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.didichuxing.omega.sdk.common.OmegaCallback;
import com.didichuxing.omega.sdk.common.record.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OmegaSDK {

    private static final String TAG = "Omega";

    public interface ValueGetter<T> {
        T get();
    }

    private static final Map<String, Object> sGlobalKV = new ConcurrentHashMap<>();
    private static volatile boolean sInited;
    private static volatile boolean sLogPrint = true;
    private static volatile OmegaCallback.PrintLogListener sPrintLogListener;
    private static volatile ValueGetter<String> sGetPhone;
    private static volatile ValueGetter<String> sGetUid;
    private static volatile ValueGetter<?> sGetCityId;

    private OmegaSDK() {
    }

    public static void init(Context context) {
        sInited = true;
        log("init");
    }

    public static boolean isInited() {
        return sInited;
    }

    public static void preInitQualityTools(Context context) {
        log("preInitQualityTools");
    }

    public static void switchOomDump(boolean on) {
        log("switchOomDump " + on);
    }

    public static void setLogPrint(boolean print) {
        sLogPrint = print;
    }

    public static void setPrintLogListener(OmegaCallback.PrintLogListener listener) {
        sPrintLogListener = listener;
    }

    public static void setAsyncInit(Runnable runnable) {
        runnable.run();
    }

    public static void setDidiSuuid(String suuid) {
        sGlobalKV.put("suuid", String.valueOf(suuid));
    }

    public static void setDidiDeviceId(String deviceId) {
        sGlobalKV.put("device_id", String.valueOf(deviceId));
    }

    public static void setAppVersion(String version) {
        sGlobalKV.put("app_version", String.valueOf(version));
    }

    public static void setChannel(String channel) {
        sGlobalKV.put("channel", String.valueOf(channel));
    }

    public static void setGetPhone(ValueGetter<String> getter) {
        sGetPhone = getter;
    }

    public static void setGetUid(ValueGetter<String> getter) {
        sGetUid = getter;
    }

    public static void setGetCityId(ValueGetter<?> getter) {
        sGetCityId = getter;
    }

    public static void putGlobalKV(String key, Object value) {
        if (key != null && value != null) {
            sGlobalKV.put(key, value);
        }
    }

    public static Event newEvent(String eventId) {
        return new Event(eventId);
    }

    public static void trackEvent(Event event) {
        Map<String, Object> attrs = new HashMap<>(sGlobalKV);
        attrs.putAll(event.getAttrs());
        if (sGetPhone != null) {
            attrs.put("phone", sGetPhone.get());
        }
        if (sGetUid != null) {
            attrs.put("uid", sGetUid.get());
        }
        if (sGetCityId != null) {
            attrs.put("city_id", sGetCityId.get());
        }
        log("event " + event.getEventId() + " " + attrs);
    }

    public static void trackEvent(String eventId) {
        trackEvent(new Event(eventId));
    }

    public static void trackEvent(String eventId, String label) {
        trackEvent(eventId, label, null);
    }

    public static void trackEvent(String eventId, Map<String, ?> attrs) {
        trackEvent(eventId, null, attrs);
    }

    public static void trackEvent(String eventId, String label, Map<String, ?> attrs) {
        Event event = new Event(eventId);
        if (label != null) {
            event.putAttr("label", label);
        }
        if (attrs != null) {
            for (Map.Entry<String, ?> e : attrs.entrySet()) {
                event.putAttr(e.getKey(), e.getValue());
            }
        }
        trackEvent(event);
    }

    public static void trackError(String errorId, Throwable t) {
        log("error " + errorId + " " + t);
    }

    public static void trackHttpTransactionEvent(Map<String, ?> attrs) {
        log("http " + attrs);
    }

    public static void fireFragmentResumed(Fragment fragment) {
        log("page resumed " + fragment.getClass().getSimpleName());
    }

    public static void fireFragmentPaused(Fragment fragment) {
        log("page paused " + fragment.getClass().getSimpleName());
    }

    public static void gpsRegister(Map<String, ?> attrs) {
        log("gps register " + attrs);
    }

    public static void gpsUnregister(Map<String, ?> attrs) {
        log("gps unregister " + attrs);
    }

    private static void log(String msg) {
        if (sLogPrint) {
            Log.i(TAG, msg);
        }
        OmegaCallback.PrintLogListener listener = sPrintLogListener;
        if (listener != null) {
            listener.printLog(Log.INFO, msg, null);
        }
    }
}
