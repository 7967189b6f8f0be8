// Stand-in for the maker's push message center: its start-up hook (the app initialises the center itself).
package com.didi.sdk.messagecenter.init;

import com.didi.sdk.data.Incubator;

public class PushIncubator implements Incubator {
}
