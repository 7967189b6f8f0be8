// Stand-in for the maker's base store dependency: holds the host's constant listener.
package com.didi.sdk.dependency;

public final class ConstantHolder {

    private static final ConstantHolder INSTANCE = new ConstantHolder();
    private ConstantListener listener;

    private ConstantHolder() {
    }

    public static ConstantHolder getInstance() {
        return INSTANCE;
    }

    public void setConstantListener(ConstantListener listener) {
        this.listener = listener;
    }

    public String[] getBusinessIds() {
        return listener == null ? new String[0] : listener.getBusinessIds();
    }
}
