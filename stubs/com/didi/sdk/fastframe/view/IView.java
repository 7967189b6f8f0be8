// Stand-in for the maker's fast-frame MVP kit: what every view gives its presenter.
package com.didi.sdk.fastframe.view;

public interface IView {
    String getString(int resId);

    void showToastError(String message);

    void dismissProgressDialog();
}
