// Stand-in for the maker's unified-login SDK: the verify-code page as its presenters see it.
package com.didi.unifylogin.view.ability;

import com.didi.unifylogin.base.model.FragmentMessenger;

public interface IVerifyCodeView {
    FragmentMessenger getMessenger();

    void showLoading(String text);

    void hideLoading();

    void showError(int resId);

    void showError(String text);

    String getCode();

    void cleanCode();

    void onFlowFinish(int result);
}
