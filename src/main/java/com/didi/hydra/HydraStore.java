/*
 * Holds the state the Hydra interceptor needs. The latest "Minsys" value is kept in memory and
 * saved through BaseStore's disk cache. City, product, context and the allow flag are all read
 * through a static HydraCallBack. Until setHydraCallBack is called, hydra is not allowed, both IDs
 * are 0, the context is null and nothing is saved. The host blacklist comes from an Apollo toggle
 * and is cached after the first non-empty parse.
 */
package com.didi.hydra;

import android.content.Context;
import android.text.TextUtils;

import com.didi.sdk.store.BaseStore;
import com.didi.sdk.store.DiskCache;
import com.didi.sdk.util.SingletonHolder;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IToggle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HydraStore extends BaseStore {
    /**
     * Static, so every instance shares it; it stays null until setHydraCallBack is called.
     */
    public static HydraCallBack mHydraCallBack;

    public HydraStore() {
        super("framework-hydrastore");
    }

    private String minSys;
    private static final String SP_KEY_MINSYS = "hydra_minsys";

    public static HydraStore getInstance() {
        return SingletonHolder.getInstance(HydraStore.class);
    }

    /**
     * Empty values are ignored, so a response without the header does not erase the stored value.
     * The in-memory copy updates even without a context, but saving to disk needs one.
     */
    public void setMinSys(String minSys) {
        if (TextUtils.isEmpty(minSys)) {
            return;
        }
        this.minSys = minSys;
        if (getContext() == null) {
            return;
        }
        putAndSave(getContext(), SP_KEY_MINSYS, minSys);
    }

    /**
     * Reads the disk cache only while the in-memory value is empty, so after a restart the first
     * call loads the saved value and later calls reuse it; the result can still be null.
     */
    public String getMinSys() {
        if (TextUtils.isEmpty(minSys)) {
            minSys = getMinSysFromeCache();
        }
        return minSys;
    }

    public String getMinSysFromeCache() {
        if (getContext() == null) {
            return null;
        }
        String minSys = null;
        DiskCache.DEntry dEntry = load(getContext(), SP_KEY_MINSYS);
        if (dEntry != null && dEntry.data != null && dEntry.data.length > 0) {
            // new String(byte[]) decodes with the platform default charset.
            minSys = new String(dEntry.data);
        }
        return minSys;
    }

    public static boolean getHydraIsAllow() {
        if (mHydraCallBack != null) {
            return mHydraCallBack.isAllow();
        }
        return false;
    }

    /**
     * A non-positive product ID from the callback becomes 0; for example, -1 gives 0.
     */
    public int getSelectBiz() {
        if (mHydraCallBack != null) {
            int productId = mHydraCallBack.getSelectBiz();
            if (productId > 0) {
                return productId;
            }
        }
        return 0;
    }

    /**
     * Same rule as getSelectBiz: a non-positive city ID becomes 0.
     */
    public int getCityId() {
        if (mHydraCallBack != null) {
            int cityId = mHydraCallBack.getCityId();
            if (cityId > 0) {
                return cityId;
            }
        }
        return 0;
    }

    public static void setHydraCallBack(HydraCallBack callBack) {
        mHydraCallBack = callBack;
    }

    public static Context getContext() {
        Context context = null;
        if (mHydraCallBack != null) {
            context = mHydraCallBack.getContext();
        }
        return context;
    }
    private static final String APOLLO_HYDRA_MINSYS_BLACKLIST = "hydra_minsys_blacklist";
    private static final String APOLLO_KEY_BLACK_LIST = "blacklist";
    private static final String APOLLO_KEY_URLS = "urls";
    /**
     * volatile, so a list parsed on one thread is visible to the others.
     */
    private volatile ArrayList<String> urls;

    /**
     * Returns the cached list once it is set. Otherwise it reads the toggle's "blacklist"
     * parameter as a JSON array of host strings; for example, ["a.host","b.host"] gives a
     * two-element list. An empty array, a disabled toggle or unparsable JSON leaves urls null, so
     * the toggle is read again on the next call.
     */
    public List<String> getBlackList() {
        if (urls != null) {
            return urls;
        }
        try {
            IToggle toggle = Apollo.getToggle(APOLLO_HYDRA_MINSYS_BLACKLIST);
            if (toggle.allow() && toggle.getExperiment() != null) {
                String param = toggle.getExperiment().getParam(APOLLO_KEY_BLACK_LIST, "");
                JSONArray jsonArray = new JSONArray(param);
                if (jsonArray.length() > 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String host = jsonArray.getString(i);
                        list.add(host);
                    }
                    urls = list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urls;
    }
}
