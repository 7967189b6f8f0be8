/*
 * Answers the AbsMessageCenterDataGenerator getters by forwarding to app-wide sources. Phone, uid,
 * token and login state come from LoginFacade, the city from ReverseLocationStore, coordinates
 * from LocationController, the channel from MarketHelper, and device identifiers from SecurityUtil
 * and SUUIDHelper. The class stays abstract, so a subclass must supply whatever else the base
 * class demands.
 */
package com.garvilix.delta.workbench.push.nimble;

import android.content.Context;

import com.didi.sdk.messagecenter.AbsMessageCenterDataGenerator;
import com.didi.sdk.security.SecurityUtil;
import com.didi.sdk.util.SUUIDHelper;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.location.store.ReverseLocationStore;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.util.MarketHelper;

public abstract class MessageCenterDataGenerator extends AbsMessageCenterDataGenerator {
    @Override
    public String getPhone() {
        return LoginFacade.getPhone();
    }

    @Override
    public String getUid() {
        return LoginFacade.getUid();
    }

    @Override
    public String getToken() {
        return LoginFacade.getToken();
    }

    @Override
    public boolean isLogin() {
        return LoginFacade.isLoginNow();
    }

    @Override
    public String getCityID() {
        // String.valueOf turns the store's city id into text, so a numeric id of 52 becomes "52".
        return String.valueOf(ReverseLocationStore.getsInstance().getCityId());
    }


    @Override
    public double getUserLat(Context context) {
        // The Context is unused; the coordinates are the controller's current values, as with
        // getUserLng.
        return LocationController.getInstance().getLat();
    }

    @Override
    public double getUserLng(Context context) {
        return LocationController.getInstance().getLng();
    }

    @Override
    public String getChannelID() {
        return MarketHelper.getMarket();
    }

    @Override
    public String getSUUID() {
        return SUUIDHelper.getDiDiSUUID();
    }

    @Override
    public String getUUID() {
        return SecurityUtil.getUUID();
    }

    @Override
    public String getDeviceID() {
        // The device id reported here is the Android ID, which is separate from the UUID and SUUID
        // values above.
        return SecurityUtil.getAndroidID();
    }
}
