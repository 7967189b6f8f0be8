/*
 * Process-wide store named sp_blueking that keeps the home URL and a remote script as strings;
 * each reads back as an empty string when absent.
 */
package com.garvilix.delta.workbench.storage;

import com.didi.sdk.util.SingletonHolder;

public class GlobalPreferences extends BasePreferences{

    private GlobalPreferences() {
    }

    public static GlobalPreferences getInstance() {
        return SingletonHolder.getInstance(GlobalPreferences.class);
    }

    public String getHomeUrl(){
        return getString("home_url", "");
    }

    /**
     * Passing null or an empty string removes home_url instead of saving it; setRemoteJs behaves
     * the same way.
     */
    public void setHomeUrl(String homeUrl) {
        putString("home_url", homeUrl);
    }

    public String getRemoteJs() {
        return getString("remote_js", "");
    }

    public void setRemoteJs(String remoteJs) {
        putString("remote_js", remoteJs);
    }

    @Override
    protected String getSpName() {
        return "sp_blueking";
    }
}
