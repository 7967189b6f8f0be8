// Stand-in for the maker's Apollo toggle SDK: a hook that adds parameters to each toggle request.
package com.didichuxing.apollo.sdk.net;

public interface RequestHandler {

    void handleRequestParams(RequestParams params);
}
