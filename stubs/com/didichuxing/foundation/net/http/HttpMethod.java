// Stand-in for the maker's foundation net SDK: HTTP methods.
package com.didichuxing.foundation.net.http;

public enum HttpMethod {
    GET,
    POST
}
