// Stand-in for the maker's address SDK: the POI server's answer to deleting a common address.
package com.didi.sdk.address.address.entity;

import com.google.gson.annotations.SerializedName;

public class DeleteHomeAndCompanyAddress {
    @SerializedName("errno")
    public int errno;
    @SerializedName("errmsg")
    public String errmsg;
}
