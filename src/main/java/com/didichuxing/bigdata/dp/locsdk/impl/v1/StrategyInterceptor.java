package com.didichuxing.bigdata.dp.locsdk.impl.v1;

/**
 * Corrects or drops (returns null) a result before it is used.
 */
interface StrategyInterceptor<T> {
    T intercept(T t);
}
