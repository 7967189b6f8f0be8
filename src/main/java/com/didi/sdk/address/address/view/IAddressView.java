/*
 * Lists what a presenter can ask of the address picker screen: progress, content, error and
 * no-result states, the found addresses, the home and company shortcuts, the city panel and
 * current city, a progress dialog, returning a chosen address by type, and sending the user to log
 * in.
 */
package com.didi.sdk.address.address.view;

import com.didi.sdk.address.address.entity.Address;
import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.address.city.entity.City;
import com.didi.sdk.fastframe.view.IView;

import java.util.ArrayList;

/**
 * The address picker screen as its presenter drives it.
 */
public interface IAddressView extends IView {

    void showProgressView();

    void showContentView();

    void updateContentView(ArrayList<Address> addresses);

    void showErrorView(String message);

    void showNoSearchView();

    void showStartErrorView(ArrayList<Address> addresses);

    void showEndErrorView(ArrayList<Address> addresses);

    void setCommonAddressViewShow(boolean isShow);

    void updateHomeAddress(CommonAddress commonAddress);

    void updateCompanyAddress(CommonAddress commonAddress);

    void showCityContent();

    void hideCityContent();

    void setCurrentCity(City city);

    void showProgressDialog(String message, boolean cancelable);

    void setResultBack(int addressType, Address address);

    void toLogin();
}
