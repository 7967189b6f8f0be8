// Stand-in for the maker's network engine SDK: holds the app's toggles/analytics wrappers, terminal tag and
// external-parameter getter, and hands every HTTP exchange of the RPC stand-in to the statistical callbacks.
package didinet;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import didihttp.StatisticalCallback;
import didihttp.StatisticalContext;
import okhttp3.Request;

public final class NetEngine {
    private static final NetEngine INSTANCE = new NetEngine();

    private final List<StatisticalCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private ApolloAPI mApolloAPI;
    private OmegaAPI mOmegaAPI;
    private String mTerminalTag;
    private ExternalParamGetter mParamGetter;
    private Context mContext;

    private NetEngine() {
    }

    public static NetEngine getInstance() {
        return INSTANCE;
    }

    public void setApolloAPI(ApolloAPI apolloAPI) {
        mApolloAPI = apolloAPI;
    }

    public void setOmegaAPI(OmegaAPI omegaAPI) {
        mOmegaAPI = omegaAPI;
    }

    public void setTerminalTag(String tag) {
        mTerminalTag = tag;
    }

    public String getTerminalTag() {
        return mTerminalTag;
    }

    public void addStatisticalCallback(StatisticalCallback callback) {
        mCallbacks.add(callback);
    }

    public void setParamGetter(ExternalParamGetter getter) {
        mParamGetter = getter;
    }

    public void create(Context context) {
        mContext = context;
    }

    /** Called by the HTTP transport after each exchange (status -1: no response). */
    public void onTransaction(Request request, int status, long durationMs) {
        if (mContext == null || mCallbacks.isEmpty()) {
            return;
        }
        ExternalParam param = mParamGetter == null ? null : mParamGetter.onGetExternalParam();
        StatisticalContext context = new StatisticalContext(request, status, durationMs, mTerminalTag, param);
        for (StatisticalCallback callback : mCallbacks) {
            callback.onStatisticalDataCallback(context);
        }
    }

    public interface ExternalParamGetter {
        ExternalParam onGetExternalParam();
    }

    public static class ExternalParam {
        private int mAppState;
        private int mCityId;

        public void setAppState(int appState) {
            mAppState = appState;
        }

        public int getAppState() {
            return mAppState;
        }

        public void setCityId(int cityId) {
            mCityId = cityId;
        }

        public int getCityId() {
            return mCityId;
        }
    }
}
