// Stand-in for the maker's address SDK: the city list (the cities given, else the server's for the product), the
// current city on top, filtered by a typed name; a tapped city goes to the listener.
package com.didi.sdk.address.city.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.didi.sdk.address.DidiAddressApiFactory;
import com.didi.sdk.address.city.entity.City;
import com.didi.sdk.address.util.CityUtil;
import com.didi.sdk.fastframe.model.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;

public class CityFragment extends Fragment {
    private int mProductId;
    private boolean mShowAllCity;
    private boolean mGatherHotCity;
    private City mCity;
    private ArrayList<City> mCities;
    private ArrayList<City> mLoaded = new ArrayList<>();
    private final ArrayList<City> mShown = new ArrayList<>();
    private String mFilter = "";
    private OnCitySelectedListener mListener;
    private ListView mListView;

    public interface OnCitySelectedListener {
        void onCitySelected(City city);
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public void setFirstClassCity(boolean showAllCity) {
        mShowAllCity = showAllCity;
    }

    public void setGatherHotCity(boolean gatherHotCity) {
        mGatherHotCity = gatherHotCity;
    }

    public void setCity(City city) {
        mCity = city;
    }

    public void setCities(ArrayList<City> cities) {
        mCities = cities;
    }

    public void setCitySelectedListener(OnCitySelectedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(inflater.getContext());
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                mListener.onCitySelected(mShown.get(position));
            }
        });
        if (mCities != null) {
            mLoaded = new ArrayList<>(mCities);
            show();
        } else {
            DidiAddressApiFactory.createDidiAddress(inflater.getContext()).getCityList(inflater.getContext(),
                    mProductId, mGatherHotCity, mShowAllCity, new ResultCallback<ArrayList<City>>() {
                        @Override
                        public void success(ArrayList<City> cities) {
                            mLoaded = cities == null ? new ArrayList<>() : cities;
                            show();
                        }

                        @Override
                        public void failure(IOException e) {
                            show();
                        }
                    });
        }
        return mListView;
    }

    public void filterView(String key) {
        mFilter = key == null ? "" : key.trim();
        show();
    }

    private void show() {
        if (mListView == null || getContext() == null) {
            return;
        }
        mShown.clear();
        boolean top = mCity != null && mCity.name != null && mFilter.isEmpty();
        if (top) {
            mShown.add(mCity);
        }
        for (City city : mLoaded) {
            if (city.name != null && city.name.contains(mFilter) && !(top && city.cityId == mCity.cityId)) {
                mShown.add(city);
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (City city : mShown) {
            names.add(CityUtil.getDisplayCityName(getContext(), city.name));
        }
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
