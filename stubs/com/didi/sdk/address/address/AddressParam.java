// Stand-in for the maker's address SDK: what a caller gives the picker (extra "ExtraAddressParam"): the user, the
// product, the current location and the target (the city searched), and the kind of address asked for:
// 1 a departure, 2 a destination, 3 the home address, 4 the company address.
package com.didi.sdk.address.address;

import android.content.Context;

import com.didi.sdk.address.R;
import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.city.entity.City;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressParam implements Serializable, Cloneable {
    public String uid;
    public String token;
    public String phoneNumber;
    public int productid;
    public String accKey;
    public String mapType;
    public String sdkMapType;
    public Address currentAddress;
    public Address targetAddress;
    public int addressType;
    public String queryMessage;
    public boolean canSelectCity;
    public boolean showAllCity;
    public boolean isCrossCity;
    public boolean hideHomeCompany;
    /** The cities the product offers; empty: the server's list. */
    public ArrayList<City> cities;

    /** The query type the POI server ranks by: the kind of address asked for. */
    public int getQueryType() {
        return addressType;
    }

    public String getAddressTypeDescribe(Context context) {
        switch (addressType) {
            case 1:
                return context.getString(R.string.one_address_hint_start);
            case 3:
                return context.getString(R.string.one_address_hint_home);
            case 4:
                return context.getString(R.string.one_address_hint_company);
            default:
                return context.getString(R.string.one_address_hint_end);
        }
    }

    /** A departure is picked among the places nearby; the other kinds start from recommendations. */
    public boolean isGetPoi() {
        return addressType == 1;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public AddressParam clone() {
        try {
            AddressParam copy = (AddressParam) super.clone();
            copy.currentAddress = currentAddress == null ? null : currentAddress.clone();
            copy.targetAddress = targetAddress == null ? null : targetAddress.clone();
            copy.cities = cities == null ? null : new ArrayList<>(cities);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
