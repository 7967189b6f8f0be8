/*
 * Sends an account-deletion request and turns the response into view calls. The request carries
 * the cell and code type from messenger, the code typed in the view, and the token from
 * LoginStore. A loading state is shown before the call and hidden on every outcome. The flow
 * finishes with RESULT_OK only when errno is 0; any other outcome shows an error.
 */
package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.DeleteAccountParam;
import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.view.ability.IVerifyCodeView;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;

/**
 * 账号注销逻辑
 */
public class CancelCodePresenter extends BaseCodePresenter {

    public CancelCodePresenter(@NonNull IVerifyCodeView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void nextOperate() {
        // Loading is shown before the request is built; each callback branch below hides it first.
        view.showLoading(null);
        DeleteAccountParam deleteAccountParam = new DeleteAccountParam(context, getSceneNum())
                .setCell(messenger.getCell()).setCode(view.getCode()).setCodeType(messenger.getCodeType())
                .setTicket(LoginStore.getInstance().getToken());

        LoginModel.getNet(context).deleteAccount(deleteAccountParam, new RpcService.Callback<DeleteAccountResponse>() {
            @Override
            public void onSuccess(DeleteAccountResponse res) {
                view.hideLoading();
                // A null response is treated like a network failure and leaves the entered code in
                // place.
                if (res == null) {
                    view.showError(R.string.login_unify_net_error);
                    return;
                }

                if (res.errno == 0) {
                    view.onFlowFinish(Activity.RESULT_OK);
                } else {
                    // The server message is shown when present, otherwise the generic network
                    // error. The code is then cleared so the user must enter it again.
                    view.showError(TextUtil.isEmpty(res.error) ? context.getString(R.string.login_unify_net_error) : res.error);
                    view.cleanCode();
                }
            }

            @Override
            public void onFailure(IOException e) {
                view.hideLoading();
                view.showError(R.string.login_unify_net_error);
                e.printStackTrace();
            }
        });
    }
}
