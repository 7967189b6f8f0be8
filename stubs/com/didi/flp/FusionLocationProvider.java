// Stand-in for the maker's fusion location provider (native map matching, not available): there is never a
// map-matching result, so callers see no road link.
package com.didi.flp;

import android.content.Context;

import com.didi.vdr.entity.VDRLinkInfo;

public class FusionLocationProvider {
    private static final FusionLocationProvider INSTANCE = new FusionLocationProvider();

    public static FusionLocationProvider getInstance(Context context) {
        return INSTANCE;
    }

    public VDRLinkInfo getLastMMInfo() {
        return null;
    }
}
