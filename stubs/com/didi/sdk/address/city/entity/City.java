// Stand-in for the maker's address SDK: a city of the city list; products are those offered there (none listed:
// all), hot marks a city shown first when hot cities are gathered.
package com.didi.sdk.address.city.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("cityid")
    public int cityId;
    @SerializedName("hot")
    public boolean hot;
    @SerializedName("products")
    public ArrayList<Integer> products;

    @Override
    public String toString() {
        return name + "(" + cityId + ")";
    }
}
