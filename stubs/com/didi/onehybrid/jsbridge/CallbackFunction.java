// Stand-in for the maker's H5 container engine (OneHybrid): hands a module's answer back to the calling page.
package com.didi.onehybrid.jsbridge;

public interface CallbackFunction {
    void onCallBack(Object... args);
}
