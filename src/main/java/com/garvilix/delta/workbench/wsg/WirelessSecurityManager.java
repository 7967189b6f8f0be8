/*
 * Sets up the security SDK once per process with the application context and a callback. The
 * callback's getters read phone, uid and token from LoginFacade each time they are called, so they
 * are not fixed at init.
 */
package com.garvilix.delta.workbench.wsg;

import com.didi.security.wireless.adapter.ISecurityInfo;
import com.didi.security.wireless.adapter.SecurityWrapper;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.login.LoginFacade;

public class WirelessSecurityManager {

    private static boolean mIsInit = false;

    private WirelessSecurityManager() {
    }

    /**
     * Being synchronized, this method lets concurrent callers run doInit at most once.
     */
    public static synchronized void init() {
        if (mIsInit) {
            return;
        }

        SecurityWrapper.doInit(BaseApplication.getAppContext(), new ISecurityInfo() {
            @Override
            public String getPhone() {
                return LoginFacade.getPhone();
            }

            @Override
            public String getUid() {
                return LoginFacade.getUid();
            }

            @Override
            public String getTicket() {
                return LoginFacade.getToken();
            }
        });

        // The flag is set only after doInit returns, so if it throws, a later call tries again.
        mIsInit = true;
    }
}
