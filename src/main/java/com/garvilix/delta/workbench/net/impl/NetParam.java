/*
 * Describes one HTTP request that cannot be changed after it is built: the request type, base URL,
 * API name, the caller's parameters, whether common parameters and the login ticket are added, the
 * callback thread and an optional serial id. Instances are made only through Builder, which by
 * default sends a POST to ApiUrlFactory's domain, adds common parameters and the ticket, and calls
 * back on the main thread. newBuilder copies an instance back into a Builder, so a variant can be
 * made without touching the original. The static helpers supply the shared parameter set and an
 * MD5 signature over a parameter map.
 */
package com.garvilix.delta.workbench.net.impl;

import android.text.TextUtils;

import com.didi.sdk.util.MD5;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.foundation.rpc.annotation.ThreadType;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.net.ApiUrlFactory;
import com.garvilix.delta.workbench.util.AppUtil;
import com.garvilix.delta.workbench.util.CoordinateUtil;
import com.garvilix.delta.workbench.util.MarketHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class NetParam implements Cloneable {

    private final RequestType mRequestType;
    private final String mBaseUrl;
    private final String mApiName;

    /**
     * Holds only the caller's parameters; the common parameters are merged in at send time, not
     * stored here.
     */
    private final Map<String, Object> mQueryParams;
    private final boolean mAutoAddCommon;
    private final boolean mAutoAddTicket;

    //回调线程类型
    private final ThreadType mCallbackThreadType;

    /**
     * Passed back to the listener as its serialId so a caller can match responses; an empty value
     * is delivered as null.
     */
    private final String mSerialId;

    /**
     * The builder's map is copied, so adding to the same builder after build() does not change
     * this instance's parameters.
     */
    private NetParam(final Builder builder) {
        mRequestType = builder.mRequestType;
        mBaseUrl = builder.mBaseUrl;
        mApiName = builder.mApiName;

        // Wrapping the copy as unmodifiable means getQueryParameters callers cannot change a built
        // instance either.
        mQueryParams = Collections.unmodifiableMap(new HashMap<>(builder.mQueryParams));
        mAutoAddCommon = builder.mAutoAddCommonParams;
        mAutoAddTicket = builder.mAutoAddTicket;
        mCallbackThreadType = builder.mCallbackThreadType;

        mSerialId = builder.mSerialId;
    }

    /**
     * Builds a new map on each call, so timestamp and location reflect the moment the request is
     * assembled, not when the NetParam was built. The ticket entry is present only when addTicket
     * is true, which keeps it out of requests that opt out.
     */
    public static Map<String, String> getCommonParams(boolean addTicket) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("version", "2.3.6");
        paramsMap.put("source", "android");
        paramsMap.put("os_version", AppUtil.getSystemSDKName());
        paramsMap.put("model", SystemUtil.getModel());
        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis()));

        paramsMap.put("lat", String.valueOf(LocationController.getInstance().getLat()));
        paramsMap.put("lng", String.valueOf(LocationController.getInstance().getLng()));

        paramsMap.put("coord_type", CoordinateUtil.getCoordinate());

        if (addTicket) {
            paramsMap.put("ticket", LoginFacade.getToken());
        }

        paramsMap.put("channel", MarketHelper.getMarket());
        return paramsMap;
    }

    /**
     * Sorts the keys so the signature does not depend on map order, then concatenates key=value
     * pairs with no separator, appends a fixed suffix and hashes with MD5. Example: {b=2, a=1}
     * gives "a=1b=2" plus the suffix, and the hex digest is returned in lower case. A null value
     * is appended as the text "null". An empty digest yields "".
     */
    public static String generateSig(Map<String, String> requestParams) {
        ArrayList<String> keys = new ArrayList<>(requestParams.keySet());
        Collections.sort(keys);
        StringBuilder sigParams = new StringBuilder();
        for (String key : keys) {
            sigParams.append(key).append("=").append(requestParams.get(key));
        }
        String sig = MD5.toMD5(sigParams.append("SIG_SECRET_PLACEHOLDER").toString());
        if (TextUtils.isEmpty(sig)) {
            return "";
        }
        return sig.toLowerCase();
    }

    public RequestType getRequestType() {
        return mRequestType;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getApiName() {
        return mApiName;
    }

    public Map<String, Object> getQueryParameters() {
        return mQueryParams;
    }

    public boolean isAutoAddCommonParameters() {
        return mAutoAddCommon;
    }

    public boolean isAutoAddTicket() {
        return mAutoAddTicket;
    }

    public String getSerialId() {
        return mSerialId;
    }

    public ThreadType getCallbackThreadType() {
        return mCallbackThreadType;
    }

    /**
     * Returns a Builder holding a copy of this instance's parameters, so changes made through it
     * leave this instance as it was.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * A round trip through newBuilder, so the clone gets its own parameter map rather than sharing
     * this one.
     */
    @Override
    public NetParam clone() {
        return newBuilder().build();
    }

    /**
     * Mutable and single-use in style: each setter returns this for chaining, and build can be
     * called repeatedly to get independent instances.
     */
    public static class Builder {

        private final Map<String, Object> mQueryParams = new HashMap<>();
        private RequestType mRequestType = RequestType.getDefault();
        /**
         * Read when the Builder is created, so a domain change afterwards does not affect builders
         * that already exist.
         */
        private String mBaseUrl = ApiUrlFactory.getApiDomain();
        private String mApiName;
        private boolean mAutoAddTicket = true;
        private boolean mAutoAddCommonParams = true;
        private ThreadType mCallbackThreadType = ThreadType.MAIN;
        /**
         * Public as well as settable through setSerialId; both write the same field.
         */
        public String mSerialId;


        public Builder() {

        }

        /**
         * Copies every field, including the serial id; the parameter map is copied entry by entry
         * so the new builder does not share the source's map.
         */
        private Builder(final NetParam param) {
            mRequestType = param.mRequestType;
            mBaseUrl = param.mBaseUrl;
            mApiName = param.mApiName;
            mAutoAddTicket = param.mAutoAddTicket;
            mAutoAddCommonParams = param.mAutoAddCommon;

            mQueryParams.putAll(param.mQueryParams);

            mCallbackThreadType = param.mCallbackThreadType;
            mSerialId = param.mSerialId;
        }

        public Builder setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
            return this;
        }


        public Builder setApiName(String apiName) {
            mApiName = apiName;
            return this;
        }


        public Builder setRequestType(RequestType requestType) {
            mRequestType = requestType;
            return this;
        }


        public Builder setAutoAddTicket(boolean autoAddTicket) {
            mAutoAddTicket = autoAddTicket;
            return this;
        }


        public Builder setAutoAddCommonParams(boolean autoAddCommonParams) {
            mAutoAddCommonParams = autoAddCommonParams;
            return this;
        }

        /**
         * Converts the number with String.valueOf and applies the String overload's filtering, so
         * 5 is stored as "5".
         */
        public Builder addQueryParameter(final String key, final Number value) {
            final String stringValue = String.valueOf(value);
            return addQueryParameter(key, stringValue);
        }

        /**
         * Silently drops the pair when the key or value is null or empty, so optional parameters
         * can be passed without a check first.
         */
        public Builder addQueryParameter(final String key, final String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                mQueryParams.put(key, value);
            }
            return this;
        }

        /**
         * Unlike the single-value overloads, this copies entries as given, with no filtering of
         * empty keys or values; a key already present is overwritten.
         */
        public Builder addQueryParameter(final Map<String, Object> params) {
            if (params != null) {
                mQueryParams.putAll(params);
            }
            return this;
        }

        /**
         * Returns the builder's live map, so changes through it affect the next build.
         */
        public Map<String, Object> getQueryParameters() {
            return mQueryParams;
        }

        public Builder setCallbackThreadType(final ThreadType callbackThreadType) {
            mCallbackThreadType = callbackThreadType;
            return this;
        }

        public Builder setSerialId(String serialId) {
            mSerialId = serialId;
            return this;
        }

        public NetParam build() {
            return new NetParam(this);
        }

    }
}
