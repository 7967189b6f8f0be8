// Stand-in for the maker's simple log SDK (com.didi.sdk.log).
package com.didi.sdk.log;

public enum LogLevel {
    FULL,
    NONE
}
