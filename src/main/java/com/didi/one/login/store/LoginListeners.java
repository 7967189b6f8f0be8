/*
 * Groups callback interfaces for login, token and user-info events; most pair a success method
 * with a failure method.
 */
package com.didi.one.login.store;

import android.os.Bundle;

public class LoginListeners {
    public interface LoginListener {
        void onFail();

        void onSucc();
    }

    public interface TokenListener {
        void onSucc(String token);

        void onFail();
    }

    public interface KDTokenListener {
        void onSucc(String token);

        void onFail();
    }

    public interface TmpTokenListener {
        void onSucc(String token);

        void onFail();
    }

    /**
     * Both sub-interfaces extend KDTokenListener, so implementers must also provide the inherited
     * onSucc(String) and onFail() alongside the overloads declared here.
     */
    public interface KDTokenWithBundleListener extends KDTokenListener {
        void onSucc(String token,Bundle data);

        void onFail(Bundle data);
    }

    public interface KDTokenListenerWithErrNo extends KDTokenListener {
        @Override
        void onSucc(String token);

        void onFail(int errNo,String errMsg);
    }


    public interface UserInfoListener {
        void onGetInfo();

        void onUserInfoChanged();
    }
}
