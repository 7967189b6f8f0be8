// Stand-in for the maker's in-app router (DRouter): the caller's result callback.
package com.didi.drouter.router;

public interface RouterCallback {
    void onResult(Result result);
}
