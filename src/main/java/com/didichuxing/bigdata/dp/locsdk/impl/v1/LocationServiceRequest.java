package com.didichuxing.bigdata.dp.locsdk.impl.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * What a network locate request carries: the wifi scan and the serving cell with neighbours.
 */
class LocationServiceRequest {
    List<Object> wifis = new ArrayList<>();
    Cell cell = new Cell();

    static class Cell {
        long cellid_bsid;
        List<neigh_cell_t> neighcells = new ArrayList<>();
    }
}
