// Stand-in for the maker's address SDK: what a caller gives the city picker (extra "ExtraCityParam").
package com.didi.sdk.address.city;

import java.io.Serializable;

public class CityParam implements Serializable {
    /** The product whose cities are listed; -1 or 0: every city. */
    public int productid;
    /** Lists every city, also those where the product is not offered. */
    public boolean showAllCity;
}
