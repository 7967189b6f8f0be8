/*
 * Lets the presenter show a progress dialog, switch between the addresses and the empty message,
 * and hand over the fetched common addresses.
 */
package com.didi.sdk.address.address.view;

import com.didi.sdk.address.address.entity.CommonAddress;
import com.didi.sdk.fastframe.view.IView;

import java.util.ArrayList;

/**
 * The common-address screen as its presenter drives it.
 */
public interface ICommonAddressView extends IView {

    void showProgressDialog(boolean cancelable);

    void showContentView();

    void showEmptyView();

    void updateCommonAddress(ArrayList<CommonAddress> commonAddresses);
}
