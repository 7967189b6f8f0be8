/*
 * Base class that keeps an ordered chain of interceptors to adjust results of type T; GpsManager
 * extends it and passes each fix through justify.
 */
package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class LocBizWraper<T> {
    // 定位结果在进入 client 回调前需要经过策略校正等操作
    private List<StrategyInterceptor<T>> mInterceptors = new CopyOnWriteArrayList<>();

    /**
     * Adding an interceptor that is already present is ignored.
     */
    void addInterceptor(StrategyInterceptor strategyInterceptor) {
        if (!mInterceptors.contains(strategyInterceptor)) {
            mInterceptors.add(strategyInterceptor);
        }
    }

    void removeInterceptor(StrategyInterceptor strategyInterceptor) {
        if (mInterceptors.contains(strategyInterceptor)) {
            mInterceptors.remove(strategyInterceptor);
        }
    }

    /**
     * Applies the interceptors in insertion order, each taking the previous output. Once any
     * returns null, the chain stops and null means the fix is dropped. An empty chain returns the
     * input unchanged.
     */
    T justify(T location) {
        for (StrategyInterceptor<T> interceptor : mInterceptors) {
            if (location == null) {
                return null;
            }
            location = interceptor.intercept(location);
        }
        return location;
    }
}
