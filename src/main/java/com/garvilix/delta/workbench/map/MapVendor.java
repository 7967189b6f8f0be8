/*
 * Lists map providers, each with a short code that toString returns in place of the constant name.
 */
package com.garvilix.delta.workbench.map;

public enum MapVendor {
    TENCENT("tmap"),
    AMAP("amap"),
    GOOGLE("gmap"),
    DIDI("dmap"),
    NUTITEQ("ntmap"),
    /**
     * This code is the same as the one above it, so toString cannot tell the two apart.
     */
    DMAP_ONLY("dmap"),
    ;

    private final String name;

    MapVendor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
