/*
 * Performs base setup in onCreate after the superclass hook. It configures logging with a phone
 * supplier, sets the market channel, optionally pre-initialises Omega quality tools, registers the
 * business ids, then initialises the device, system, security and login utilities in that order.
 */
package com.garvilix.delta.workbench.app.delegate;

import android.app.Application;

import com.didi.sdk.dependency.ConstantHolder;
import com.didi.sdk.dependency.ConstantListener;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerConfig;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.security.SecurityUtil;
import com.didi.sdk.util.SystemUtil;
import com.didi.support.device.DeviceUtils;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.garvilix.delta.workbench.Constant;
import com.garvilix.delta.workbench.ServiceConfig;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.util.MarketHelper;

public class HeadApplicationDelegate extends ApplicationDelegate {

    private Logger logger = LoggerFactory.getLogger("HeadApplicationDelegate");

    public HeadApplicationDelegate() {
    }


    @Override
    public void attachBaseContext(Application application) {
        super.attachBaseContext(application);
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        initLogger(application);

        // Sets the fixed pair "channel" and "10000"; DIDIApplicationDelegate later reports
        // MarketHelper.getMarket() to Omega as the channel.
        MarketHelper.init("channel", "10000");

        // The pre-init runs only when ServiceConfig enables it, and any exception it throws is
        // dropped so start-up goes on.
        if (ServiceConfig.isPreInitAnr()) {
            try {
                OmegaSDK.preInitQualityTools(application);
            } catch (Exception e) {
            }
        }

        initBaseStore();
        DeviceUtils.init(application);
        SystemUtil.init(application);
        SecurityUtil.init(application);
        LoginFacade.init(application);
    }

    /**
     * LoginFacade::getPhone is not called while building the config, so logging can be set up
     * before LoginFacade.init runs at the end of onCreate.
     */
    private void initLogger(final Application app) {
        LoggerConfig loggerConfig = LoggerConfig.newBuilder()
                .phoneNumSupplier(LoginFacade::getPhone)
                .build();
        LoggerFactory.init2(app,loggerConfig);
    }

    private void initBaseStore() {
        // The listener returns Constant.BUSINESS_IDS each time ConstantHolder asks for the
        // business ids.
        ConstantHolder.getInstance().setConstantListener(new ConstantListener() {
            @Override
            public String[] getBusinessIds() {
                return Constant.BUSINESS_IDS;
            }
        });
    }

}
