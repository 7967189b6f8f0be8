// Stand-in for the maker's address SDK: a common address (home or company) the server keeps for the user; name
// tells which.
package com.didi.sdk.address.address.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonAddress implements Serializable {
    @SerializedName("cityid")
    public int cityId;
    @SerializedName("city")
    public String cityName;
    @SerializedName("name")
    public String name;
    @SerializedName("displayname")
    public String displayName;
    @SerializedName("address")
    public String address;
    @SerializedName("addr_detail")
    public String addressDetail;
    @SerializedName("lat")
    public double latitude;
    @SerializedName("lng")
    public double longitude;

    public CommonAddress() {
    }

    public CommonAddress(Address from) {
        if (from != null) {
            cityId = from.cityId;
            cityName = from.cityName;
            displayName = from.getDisplayName();
            address = from.getAddress();
            latitude = from.latitude;
            longitude = from.longitude;
        }
    }
}
