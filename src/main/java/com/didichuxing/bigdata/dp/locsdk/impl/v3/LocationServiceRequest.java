package com.didichuxing.bigdata.dp.locsdk.impl.v3;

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
        List<Object> neighcells = new ArrayList<>();
    }
}
