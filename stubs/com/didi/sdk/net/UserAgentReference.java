// Stand-in for the maker's base SDK network marker type that its RPC services carry (no member is called).
package com.didi.sdk.net;

public interface UserAgentReference {
}
