// Stand-in for the Weex engine (Thanos fork): a JS error of a page.
package com.taobao.weex.common;

public class WXJSExceptionInfo {
    public static class ErrCode {
        private final String errorCode;

        public ErrCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    private final String instanceId;
    private final String bundleUrl;
    private final ErrCode errCode;
    private final String function;
    private final String exception;

    public WXJSExceptionInfo(String instanceId, String bundleUrl, ErrCode errCode, String function, String exception) {
        this.instanceId = instanceId;
        this.bundleUrl = bundleUrl;
        this.errCode = errCode;
        this.function = function;
        this.exception = exception;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public ErrCode getErrCode() {
        return errCode;
    }

    public String getFunction() {
        return function;
    }

    public String getWeexVersion() {
        return com.taobao.weex.WXEnvironment.WXSDK_VERSION;
    }

    /**
     * Returns the SDK version; in Weex this gives the JS framework's own version instead.
     */
    public String getJsFrameworkVersion() {
        return com.taobao.weex.WXEnvironment.WXSDK_VERSION;
    }

    public String getException() {
        return exception;
    }
}
