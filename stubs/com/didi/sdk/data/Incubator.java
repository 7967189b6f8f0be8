// Stand-in for the maker's data SDK: the SPI type of the start-up incubators (push, analytics, toggles). Nothing
// in the app calls one, so it declares no members.
package com.didi.sdk.data;

public interface Incubator {
}
