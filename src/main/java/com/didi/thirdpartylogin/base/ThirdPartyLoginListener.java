/*
 * Callbacks through which a third-party login reports cancel, request failure, token failure or
 * success.
 */
package com.didi.thirdpartylogin.base;

public interface ThirdPartyLoginListener {
    void onCancel();

    void onFailure(Exception requestError);

    void onGetTokenFailure(String errorMsg);

    void onSucess(String token, String openId);
}
