// Stand-in for the maker's in-app router (DRouter): a handler route target.
package com.didi.drouter.router;

public interface IRouterHandler {
    void handle(Request request, Result result);
}
