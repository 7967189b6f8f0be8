// Stand-in for the maker's Omega analytics SDK: its callbacks.
package com.didichuxing.omega.sdk.common;

public final class OmegaCallback {

    private OmegaCallback() {
    }

    public interface PrintLogListener {
        void printLog(int level, String msg, Throwable t);
    }
}
