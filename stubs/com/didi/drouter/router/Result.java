// Stand-in for the maker's in-app router (DRouter): what a route hands back to its caller.
package com.didi.drouter.router;

import android.os.Bundle;

public class Result {

    private final Bundle extra = new Bundle();
    private final RouterCallback callback;
    private boolean completed;

    Result(RouterCallback callback) {
        this.callback = callback;
    }

    public String getString(String key) {
        return extra.getString(key);
    }

    public void putExtra(String key, String value) {
        extra.putString(key, value);
    }

    public Bundle getExtra() {
        return extra;
    }

    /** Ends a waiting route: the caller's callback runs once. */
    public void complete(Request request) {
        if (completed) {
            return;
        }
        completed = true;
        if (callback != null) {
            callback.onResult(this);
        }
    }
}
