// Stand-in for the maker's base store dependency: the host's business ids.
package com.didi.sdk.dependency;

public interface ConstantListener {
    String[] getBusinessIds();
}
