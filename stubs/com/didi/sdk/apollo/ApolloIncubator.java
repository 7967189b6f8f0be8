// Stand-in for the maker's toggle SDK incubator, registered as an Incubator; the toggles stand-in needs no
// start-up work.
package com.didi.sdk.apollo;

import com.didi.sdk.data.Incubator;

public class ApolloIncubator implements Incubator {
}
