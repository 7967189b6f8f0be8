// Stand-in for the maker's verification-component protocol: the SPI type its components are registered under.
// Nothing in the app calls a component, so it declares no members.
package com.didi.greatwall.protocol;

public interface Component {
}
