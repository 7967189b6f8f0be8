/*
 * A process-wide singleton that combines a boolean flag set by callers with the country reported
 * by a registered LocCountryListener to decide whether globalization applies. It also exposes that
 * country as a number.
 */
package com.didi.one.login.globalization;

public class GlobalizationController {

    private boolean apolloAllow;

    private LocCountryListener listener;

    public boolean isApolloAllow() {
        return apolloAllow;
    }

    public boolean GlobalizationEnabled() {
        // Short-circuits: the listener is consulted only when apolloAllow is true, so a listener
        // must be registered before the flag is turned on.
        return apolloAllow && (listener.getLocCountry() != LocCountry.CHINA);
    }

    public void setApolloAllow(boolean apolloAllow) {
        this.apolloAllow = apolloAllow;
    }

    public LocCountryListener getLocCountryListener() {
        return listener;
    }

    public void setLocCountryListener(LocCountryListener listener) {
        //设置一个监听者
        this.listener = listener;
    }

    public int getLocCountry() {
        // Without a listener the result is 86, the same value LocCountry.CHINA reports.
        int country = 86;
        if (listener != null) {
            country = listener.getLocCountry().getLocCountry();
        }
        return country;
    }

    private GlobalizationController() {
    }

    private static class SingletonHolder {
        private static GlobalizationController INSTANCE = new GlobalizationController();
    }

    public static GlobalizationController getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
