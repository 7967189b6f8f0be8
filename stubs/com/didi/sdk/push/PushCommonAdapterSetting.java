// Stand-in for the maker's push SDK: the common settings: push is on.
package com.didi.sdk.push;

public class PushCommonAdapterSetting implements ISetting {
    @Override
    public boolean isPushEnabled() {
        return true;
    }
}
