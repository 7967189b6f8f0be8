// Stand-in for the maker's fusion location SDK road-link record (filled by its native fishbone library).
package com.didi.flp.data_structure;

public class LinkBrief {
    public long linkId;
    public int level;
}
