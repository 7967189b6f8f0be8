// Stand-in for the maker's address SDK: a place (a POI, a picked address or a location), as the POI server and the
// caches give it.
package com.didi.sdk.address.address.entity;

import com.didi.sdk.address.city.entity.City;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable, Cloneable {
    @SerializedName("lat")
    public double latitude;
    @SerializedName("lng")
    public double longitude;
    public String provider;
    public float accuracy;
    @SerializedName("cityid")
    public int cityId;
    @SerializedName("city")
    public String cityName;
    @SerializedName("uid")
    public String uid;
    @SerializedName("srctag")
    public String srcTag;
    @SerializedName("cotype")
    public int cotype;
    @SerializedName("displayname")
    public String displayName;
    @SerializedName("fullname")
    public String fullName;
    @SerializedName("address")
    public String address;
    public String searchId;
    public String language;
    /** Offered as a departure next to the nearby places (a sub-POI or a place across the city line). */
    public boolean isSuggestDeparture;

    public Address() {
    }

    public Address(CommonAddress common) {
        if (common != null) {
            cityId = common.cityId;
            cityName = common.cityName;
            displayName = common.displayName;
            address = common.address;
            latitude = common.latitude;
            longitude = common.longitude;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAddress() {
        return address;
    }

    public City getCity() {
        City city = new City();
        city.cityId = cityId;
        city.name = cityName;
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isSameCity(Address other) {
        return other != null && other.cityId == cityId;
    }

    public void setSuggestDeparture(boolean suggestDeparture) {
        isSuggestDeparture = suggestDeparture;
    }

    @Override
    public Address clone() {
        try {
            return (Address) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Address{" + displayName + ", " + address + ", city " + cityId + " " + cityName + ", " + latitude + ","
                + longitude + "}";
    }
}
