// Stand-in for the maker's component protocol: the SPI type of the push dispatcher. Nothing in the app calls it
// through this type, so it declares no members.
package com.didi.sdk.component.protocol;

public interface IPushDispatcher {
}
