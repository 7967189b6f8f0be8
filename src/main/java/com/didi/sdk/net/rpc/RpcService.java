/*
 * RPC service contract that combines cancellation with access to a user agent.
 */
package com.didi.sdk.net.rpc;

import com.didi.sdk.net.UserAgentReference;

public interface RpcService extends Cancelable, UserAgentReference {
}
