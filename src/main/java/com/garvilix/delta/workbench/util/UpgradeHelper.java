/*
 * Connects the upgrade SDK singleton to the app's login, location and string data, and starts
 * update checks. init registers callbacks rather than values, so the token, city, phone and user
 * id are read from LoginFacade and LocationStore each time the SDK asks for them. checkUpgrade
 * uses the singleton configured by init. When the service config allows an upgrade it starts
 * either an immediate or a background check; otherwise it tells a user who asked manually that no
 * update is needed.
 */
package com.garvilix.delta.workbench.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.sdk.UpgradeSDK;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.ServiceConfig;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.storage.LocationStore;

public class UpgradeHelper {

    private UpgradeHelper() {
    }

    public static void init() {
        UpgradeSDK updateSdk = UpgradeSDK.getInstance();

        // Turns off the SDK's own logging.
        updateSdk.enableLog(false);

        updateSdk.setDiDiToken(new UpgradeConfig.IGetDidiToken() {
            @Override
            public String getDidiToken() {
                return LoginFacade.getToken();
            }
        });

        // The city id is converted with String.valueOf, so the SDK receives its decimal text.
        updateSdk.setCityCode(new UpgradeConfig.IGetCityId() {
            @Override
            public String getCityId() {
                return String.valueOf(LocationStore.getCityId());
            }
        });

        updateSdk.setPhoneNumber(new UpgradeConfig.IGetPhone() {
            @Override
            public String getPhone() {
                return LoginFacade.getPhone();
            }
        });

        updateSdk.setUid(new UpgradeConfig.IGetUid() {
            @Override
            public String getDidiPassengerUid() {
                return LoginFacade.getUid();
            }
        });

        updateSdk.setNotifyParams(new UpgradeConfig.IGetNotifyParams() {

            @NonNull
            @Override
            public String getNotifyTitle() {
                // The product name is formatted into the update_notify_title resource string.
                return AppUtil.getString(R.string.update_notify_title, AppUtil.getString(R.string.app_product_name));
            }

            @NonNull
            @Override
            public String getNotifyText() {
                return AppUtil.getString(R.string.update_notify_text);
            }

            @NonNull
            @Override
            public String getNotifyTicker() {
                return AppUtil.getString(R.string.update_notify_ticker);
            }

            @Override
            public int getIconId() {
                return R.drawable.push_small;
            }

        });
    }

    /**
     * When manual is true, the check comes from a user request and runs immediately. Otherwise
     * AsyncInit is called with 0L.
     */
    public static void checkUpgrade(Activity activity, boolean manual) {
        if (ServiceConfig.shouldUpgrade()) {
            if (manual) {
                UpgradeSDK.getInstance().AsyncInitImmediately(activity, true);
            } else {
                UpgradeSDK.getInstance().AsyncInit(activity, 0L);
            }
        } else if (manual) {
            AlertUtil.toastCompleted(activity, activity.getString(R.string.update_no_need));
        }
    }

}
