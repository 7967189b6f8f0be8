// Stand-in for the maker's fusion location SDK native bridge: the fishbone (road-link) library is native and not
// available, so a rectangle query finds no links.
package com.didi.flp;

import com.didi.flp.data_structure.LinkBrief;

public class JniUtils {
    public static LinkBrief[] queryLinkByRec(int minX, int minY, int maxX, int maxY) {
        return new LinkBrief[0];
    }
}
