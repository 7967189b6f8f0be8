// Stand-in for the maker's in-app router (DRouter): lets an interceptor continue or stop a route.
package com.didi.drouter.interceptor;

public interface InterceptorCallback {
    void onContinue();

    void onInterrupt();
}
