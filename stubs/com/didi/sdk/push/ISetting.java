// Stand-in for the maker's push SDK: push settings the host registers.
package com.didi.sdk.push;

public interface ISetting {
    boolean isPushEnabled();
}
