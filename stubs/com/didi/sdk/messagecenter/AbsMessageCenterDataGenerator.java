// Stand-in for the maker's push message center (MessageCenter): the host's user and device data for the push connection.
package com.didi.sdk.messagecenter;

import android.content.Context;

public abstract class AbsMessageCenterDataGenerator {
    public abstract String getPhone();

    public abstract String getUid();

    public abstract String getToken();

    public abstract boolean isLogin();

    public abstract String getCityID();

    public abstract double getUserLat(Context context);

    public abstract double getUserLng(Context context);

    public abstract String getChannelID();

    public abstract String getSUUID();

    public abstract String getUUID();

    public abstract String getDeviceID();

    public abstract String getAppType();
}
