/*
 * Gson-mapped response that carries the main search result list, a sub-POI list and a cross list,
 * along with the error code, city and search id. Each list getter writes the response's searchId
 * and language onto every non-null Address and then returns the list field itself.
 */
package com.didi.sdk.address.address.net.entity;

import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.fastframe.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RpcAddress implements Serializable {

    @SerializedName("errno")
    public int errno;

    @SerializedName("cityid")
    public int cityid;

    @SerializedName("city")
    public String cityName;

    @SerializedName("searchid")
    public String searchId;

    /**
     * The lists are private so that callers read them through the getters, which copy the search
     * context onto each address first; toString reads the fields directly and copies nothing.
     */
    @SerializedName("result")
    private ArrayList<Address> result;

    @SerializedName("subpoilist")
    private ArrayList<Address> subPoiList;

    @SerializedName("crosslist")
    private ArrayList<Address> crossList;

    @SerializedName("lang")
    public String language;

    public ArrayList<Address> getResult() {
        addOthersInfo(result, searchId, language);
        return result;
    }

    public ArrayList<Address> getSubPoiList() {
        addOthersInfo(subPoiList, searchId, language);
        return subPoiList;
    }

    public ArrayList<Address> getCrossList() {
        addOthersInfo(crossList, searchId, language);
        return crossList;
    }

    /**
     * Returns at once for a null or empty list and skips null entries. The values are overwritten
     * on every getter call, so calling a getter twice leaves the same values in place.
     */
    private void addOthersInfo(ArrayList<Address> list, String searchId, String language) {
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        for (Address address : list) {
            if (address != null) {
                address.searchId = searchId;
                address.language = language;
            }
        }
    }

    @Override
    public String toString() {
        return "RpcAddress{" +
                "errno=" + errno +
                ", cityid=" + cityid +
                ", cityName='" + cityName + '\'' +
                ", searchId='" + searchId + '\'' +
                ", result=" + result +
                ", subPoiList=" + subPoiList +
                ", crossList=" + crossList +
                ", language='" + language + '\'' +
                '}';
    }
}
