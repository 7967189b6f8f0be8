/*
 * Gson-mapped recommendation response with an error code, search id, language and the address list
 * under the addrlist key. getResult writes searchId and language onto every non-null Address
 * before it returns the same list.
 */
package com.didi.sdk.address.address.net.entity;

import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.fastframe.util.CollectionUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RpcRecommendAddress implements Serializable {

    @SerializedName("errno")
    public int errno;

    @SerializedName("searchid")
    public String searchId;

    @SerializedName("lang")
    public String language;

    @SerializedName("addrlist")
    private ArrayList<Address> result;

    public ArrayList<Address> getResult() {
        addOthersInfo(result, searchId, language);
        return result;
    }

    /**
     * Leaves a null or empty list untouched and skips null entries; the values are rewritten on
     * every getResult call.
     */
    private void addOthersInfo(ArrayList<Address> list, String searchId, String language){
        if (CollectionUtil.isEmpty(list)){
            return;
        }
        for (Address address : list){
            if (address != null){
                address.searchId = searchId;
                address.language = language;
            }
        }
    }

    @Override
    public String toString() {
        return "RpcRecommendAddress{" +
                "errno=" + errno +
                ", searchId='" + searchId + '\'' +
                ", language='" + language + '\'' +
                ", result=" + result +
                '}';
    }
}
