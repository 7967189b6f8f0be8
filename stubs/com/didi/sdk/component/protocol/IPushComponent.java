// Stand-in for the maker's component protocol: the SPI type of the push channels. Nothing in the app calls one
// through it, so it declares no members.
package com.didi.sdk.component.protocol;

public interface IPushComponent {
}
