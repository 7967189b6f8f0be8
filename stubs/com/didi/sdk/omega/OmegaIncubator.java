// Stand-in for the maker's analytics SDK incubator, registered as an Incubator; the analytics stand-in needs no
// start-up work.
package com.didi.sdk.omega;

import com.didi.sdk.data.Incubator;

public class OmegaIncubator implements Incubator {
}
