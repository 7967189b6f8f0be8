// Stand-in for the maker's in-app router (DRouter): an interceptor.
package com.didi.drouter.interceptor;

import com.didi.drouter.router.Request;

public interface IInterceptor {
    void handle(Request request, InterceptorCallback callback);
}
