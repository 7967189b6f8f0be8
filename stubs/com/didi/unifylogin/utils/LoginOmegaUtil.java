// Stand-in for the maker's unified-login SDK: one analytics event of the login, handed on to the Omega SDK (stand-in), tagged with the
// third-party login it belongs to.
package com.didi.unifylogin.utils;

import com.didi.thirdpartylogin.base.AbsThirdPartyLoginBase;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import java.util.HashMap;
import java.util.Map;

public class LoginOmegaUtil {
    private final String mEvent;
    private final Map<String, Object> mAttrs = new HashMap<>();

    public LoginOmegaUtil(String event, AbsThirdPartyLoginBase loginBase) {
        mEvent = event;
        if (loginBase != null) {
            mAttrs.put("third_party", loginBase.getClass().getSimpleName());
        }
    }

    public LoginOmegaUtil add(String key, Object value) {
        mAttrs.put(key, value);
        return this;
    }

    public void send() {
        OmegaSDK.trackEvent(mEvent, mAttrs);
    }
}
