// Stand-in for the maker's HTTP SDK: the data of one HTTP exchange, copied into the maps the callbacks pass.
package didihttp;

import java.util.Map;

import didinet.NetEngine;
import okhttp3.Request;

public class StatisticalContext {
    private final Request mRequest;
    private final int mStatus;
    private final long mDuration;
    private final String mTerminalTag;
    private final NetEngine.ExternalParam mParam;

    public StatisticalContext(Request request, int status, long duration, String terminalTag, NetEngine.ExternalParam param) {
        mRequest = request;
        mStatus = status;
        mDuration = duration;
        mTerminalTag = terminalTag;
        mParam = param;
    }

    public Request getRequest() {
        return mRequest;
    }

    /** Puts the exchange's figures for analytics: method, host, status, duration, tag, app state and city. */
    public void addDataToOmega(Map<String, Object> map) {
        map.put("method", mRequest.method());
        map.put("host", mRequest.url().host());
        map.put("status", mStatus);
        map.put("duration", mDuration);
        if (mTerminalTag != null) {
            map.put("tag", mTerminalTag);
        }
        if (mParam != null) {
            map.put("app_state", mParam.getAppState());
            map.put("city_id", mParam.getCityId());
        }
    }

    /** Nothing is kept on the device by this stand-in. */
    public void addDataToLocalStorage(Map<String, Object> map) {
    }
}
