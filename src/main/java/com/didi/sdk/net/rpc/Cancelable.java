package com.didi.sdk.net.rpc;

/**
 * Marks a service whose calls may be cancelled.
 */
public interface Cancelable {
}
