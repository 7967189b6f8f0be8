package com.didi.flp.utils;

import com.didi.flp.data_structure.LinkBrief;

/**
 * Receives the road links of a rectangle query; null when the query failed.
 */
public interface IQueryFishboneListener {
    void querySuc(LinkBrief[] result);
}
