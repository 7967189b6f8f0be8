/*
 * Builds a new Bundle on each call from LoginFacade's current phone, uid, token and country code,
 * under the keys phone, uid, token and phonecountrycode.
 */
package com.garvilix.delta.workbench.swarm;

import android.os.Bundle;

import com.didichuxing.swarm.toolkit.UserService;
import com.garvilix.delta.workbench.login.LoginFacade;

public class UserServiceImpl implements UserService {
    @Override
    public Bundle getAuthData() {
        Bundle data = new Bundle();
        data.putString("phone", LoginFacade.getPhone());
        data.putString("uid", LoginFacade.getUid());
        data.putString("token", LoginFacade.getToken());
        data.putString("phonecountrycode", LoginFacade.getCountryCode());
        return data;
    }
}
