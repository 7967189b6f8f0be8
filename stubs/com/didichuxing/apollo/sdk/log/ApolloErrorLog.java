// Stand-in for the maker's feature-toggle SDK (Apollo): an error log entry handed to the host.
package com.didichuxing.apollo.sdk.log;

public class ApolloErrorLog {
    private final String logKey;
    private final String errorMsg;

    public ApolloErrorLog(String logKey, String errorMsg) {
        this.logKey = logKey;
        this.errorMsg = errorMsg;
    }

    public String getLogKey() {
        return logKey;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
