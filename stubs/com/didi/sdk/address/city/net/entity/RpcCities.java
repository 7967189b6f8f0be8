// Stand-in for the maker's address SDK: the server's city list (grouped by initial letter) and its version; the
// flat list a picker shows is made from it for a product.
package com.didi.sdk.address.city.net.entity;

import android.content.Context;

import com.didi.sdk.address.city.entity.City;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RpcCities implements Serializable {
    @SerializedName("version")
    public int version;
    @SerializedName("groups")
    public ArrayList<Group> groups;

    public static class Group implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("cities")
        public ArrayList<City> cities;
    }

    /**
     * The cities in group order; unless allShowCity, only those offering the product (productId <= 0: any);
     * with gatherHotCity the hot ones come first.
     */
    public ArrayList<City> getCities(Context context, int productId, boolean gatherHotCity, boolean allShowCity) {
        ArrayList<City> hot = new ArrayList<>();
        ArrayList<City> rest = new ArrayList<>();
        if (groups != null) {
            for (Group group : groups) {
                if (group == null || group.cities == null) {
                    continue;
                }
                for (City city : group.cities) {
                    if (city == null || (!allShowCity && productId > 0 && city.products != null
                            && !city.products.contains(productId))) {
                        continue;
                    }
                    (gatherHotCity && city.hot ? hot : rest).add(city);
                }
            }
        }
        hot.addAll(rest);
        return hot;
    }
}
