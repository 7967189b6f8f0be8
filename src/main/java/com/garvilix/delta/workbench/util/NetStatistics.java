/*
 * Sets up the networking stack once at startup. init configures the NetEngine singleton with
 * analytics and experiment-toggle adapters, a terminal tag, two statistics callbacks and a
 * supplier of app state and city id. It then creates the engine with the application context,
 * initialises HTTP DNS with signed requests and asks RpcServiceFactory for its http client. The
 * nested wrappers adapt OmegaSDK and Apollo to the OmegaAPI and ApolloAPI interfaces the engine
 * takes, turning a null toggle or experiment into the matching NONE object.
 */
package com.garvilix.delta.workbench.util;

import android.content.Context;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.security.wireless.adapter.SecurityWrapper;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;
import com.didichuxing.foundation.rpc.RpcServiceFactory;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.net.ApiUrlFactory;
import com.garvilix.delta.workbench.storage.LocationStore;

import didihttp.StatisticalCallback;
import didihttp.StatisticalContext;

import didihttpdns.HttpDnsManager;
import didihttpdns.model.DnsParam;

import didinet.ApolloAPI;
import didinet.NetEngine;
import didinet.OmegaAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NetStatistics {
    private static Logger logger = LoggerFactory.getLogger("NetStatistics");

    private NetStatistics() {
    }

    /**
     * 网络相关服务初始化, DNS、网络库等
     */
    public static void init(Context ctx) {
        // The only entry point; DNS setup happens inside initNetwork, after the engine is created.
        initNetwork(ctx);
    }

    /**
     * DNS初始化
     */
    private static void initHttpDns(Context ctx) {
        DnsParam param = new DnsParam();
        // The host list comes from ApiUrlFactory.getDnsHost, and the uid is read once from
        // LoginFacade at this moment.
        param.hostNames = Arrays.asList(ApiUrlFactory.getDnsHost());
        param.uid = LoginFacade.getUid();

        HttpDnsManager.getInstance().init(ctx, param, params -> {
            String sign = SecurityWrapper.doSign(params);
            // The signer reports failure as the marker "sig_err", which is mapped to null so the
            // marker is never passed on as a signature.
            if ("sig_err".equals(sign)) {
                sign = null;
            }

            return sign;
        });
    }

    /**
     * 网络库初始化, 包括: HttpDns, 统计监控, 通用参数等
     */
    private static void initNetwork(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        NetEngine engine = NetEngine.getInstance();
        // Every engine setting below is applied before engine.create(appCtx) further down.
        engine.setApolloAPI(new ApolloWrapper());
        engine.setOmegaAPI(new OmegaWrapper());
        engine.setTerminalTag("CFWB");

        // for omega
        engine.addStatisticalCallback(new StatisticalCallback() {
            @Override
            public void onStatisticalDataCallback(StatisticalContext statisticalContext) {
                // The URL goes in first, then the context adds its own statistics to the same map,
                // and the combined map is reported as an HTTP transaction event.
                Map<String, Object> keyValueMap = new HashMap<>();
                keyValueMap.put("url", statisticalContext.getRequest().url().toString());
                statisticalContext.addDataToOmega(keyValueMap);
                OmegaSDK.trackHttpTransactionEvent(keyValueMap);
            }
        });

        // for local storage
        engine.addStatisticalCallback(new StatisticalCallback() {
            @Override
            public void onStatisticalDataCallback(StatisticalContext statisticalContext) {
                // The URL is added only when the context contributed data, so a request with
                // nothing for local storage leaves the map empty.
                Map<String, Object> keyValueMap = new HashMap<>();
                statisticalContext.addDataToLocalStorage(keyValueMap);
                if (!keyValueMap.isEmpty()) {
                    keyValueMap.put("url", statisticalContext.getRequest().url().toString());
                }
            }
        });

        engine.setParamGetter(new NetEngine.ExternalParamGetter() {
            @Override
            public NetEngine.ExternalParam onGetExternalParam() {
                // Each call builds a fresh ExternalParam, so app state and city id are read anew
                // whenever the engine asks.
                NetEngine.ExternalParam param = new NetEngine.ExternalParam();
                // 1: 前台, 2: 后台
                param.setAppState(AppUtil.isRunningForeground(BaseApplication.getAppContext()) ? 1 : 2);

                try {
                    // A NumberFormatException from LocationStore.getCityId leaves the city id
                    // unset instead of failing the call.
                    param.setCityId(LocationStore.getCityId());
                } catch (NumberFormatException ignore) {
                }

                return param;
            }
        });

        // The engine gets the application context, while initHttpDns is passed the caller's
        // original ctx.
        engine.create(appCtx);
        initHttpDns(ctx);
        // Requests the "http" RPC client once; the returned client is not kept.
        new RpcServiceFactory(appCtx).getRpcClient("http");
    }

    /**
     * Each trackEvent overload forwards its arguments unchanged to the OmegaSDK method of the same
     * shape.
     */
    private static class OmegaWrapper implements OmegaAPI {
        @Override
        public void trackEvent(String eventId) {
            OmegaSDK.trackEvent(eventId);
        }

        @Override
        public void trackEvent(String eventId, String value) {
            OmegaSDK.trackEvent(eventId, value);
        }

        @Override
        public void trackEvent(String eventId, String value, Map values) {
            OmegaSDK.trackEvent(eventId, value, values);
        }
    }

    /**
     * 用于适配Apollo实验开关
     */
    private static class ApolloWrapper implements ApolloAPI {
        /**
         * Both getToggle overloads return Toggle.NONE when Apollo has no toggle for the key, so
         * the engine never receives null; otherwise the toggle is wrapped.
         */
        @Override
        public ApolloAPI.Toggle getToggle(String key) {
            IToggle toggle = Apollo.getToggle(key);
            return null == toggle ? ApolloAPI.Toggle.NONE : new ToggleWrapper(toggle);
        }

        @Override
        public ApolloAPI.Toggle getToggle(String key, boolean defaultAllow) {
            IToggle toggle = Apollo.getToggle(key, defaultAllow);
            return null == toggle ? ApolloAPI.Toggle.NONE : new ToggleWrapper(toggle);
        }

        /**
         * Delegates to the wrapped IExperiment; getParam returns whatever the experiment gives for
         * the key and default.
         */
        static class ExperimentWrapper implements ApolloAPI.Experiment {
            private IExperiment experiment;

            ExperimentWrapper(IExperiment experiment) {
                this.experiment = experiment;
            }

            @Override
            public <V> V getParam(String s, V v) {
                return experiment.getParam(s, v);
            }

            @Override
            public String getTestKey() {
                return experiment.getTestKey();
            }
        }

        /**
         * Every method delegates to the wrapped IToggle; getExperiment applies the same
         * null-to-NONE rule as getToggle.
         */
        static class ToggleWrapper implements ApolloAPI.Toggle {
            private IToggle toggle;

            ToggleWrapper(IToggle toggle) {
                this.toggle = toggle;
            }

            @Override
            public String getName() {
                return toggle.getName();
            }

            @Override
            public boolean allow() {
                return toggle.allow();
            }

            @Override
            public ApolloAPI.Experiment getExperiment() {
                IExperiment experiment = toggle.getExperiment();
                return null == experiment ? ApolloAPI.Experiment.NONE : new ApolloWrapper.ExperimentWrapper(experiment);
            }

            @Override
            public Integer getLogRate() {
                return toggle.getLogRate();
            }
        }
    }
}
