// Stand-in for the maker's address SDK: what the picker returns (extra "ExtraAddressResult"): 1 a picked place,
// 2 the home address, 3 the company address.
package com.didi.sdk.address.address;

import com.didi.sdk.address.address.entity.Address;

import java.io.Serializable;

public class AddressResult implements Serializable {
    public int type;
    public Address address;
}
