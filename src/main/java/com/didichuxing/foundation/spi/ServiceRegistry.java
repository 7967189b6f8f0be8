/*
 * Keeps a static, in-memory SPI table that maps each service interface to an ordered set of
 * provider classes, and maps each provider class to a Callable that builds an instance of it. The
 * static initializer fills the table with fixed registrations when the class is first initialized.
 * The public register can add more later, and those providers are built by reflection. Lookups go
 * through get, which returns a service's provider classes in registration order, and newProvider,
 * which runs the stored creator for one provider class. Every method that touches the two maps is
 * static synchronized, so all reads and writes happen under the class lock.
 */
package com.didichuxing.foundation.spi;

import com.didi.greatwall.protocol.Component;
import com.didi.hydra.HydraInterceptor2;
import com.didi.login.PassportLoginGenerator;
import com.didi.nimble.DiDiPushDataGeneratorImpl;
import com.didi.safety.god.greatwall.SafetyGodComponent;
import com.didi.safety.god2020.greatwall.SafetyGodComponent2;
import com.didi.sdk.apollo.ApolloIncubator;
import com.didi.sdk.component.protocol.IPushComponent;
import com.didi.sdk.component.protocol.IPushDispatcher;
import com.didi.sdk.data.Incubator;
import com.didi.sdk.data.LocationDataGenerator2;
import com.didi.sdk.messagecenter.dispatcher.PushDispatcherImpl;
import com.didi.sdk.messagecenter.init.PushIncubator;
import com.didi.sdk.omega.OmegaIncubator;
import com.didi.sdk.push.HwPushComponent;
import com.didi.sdk.push.ISetting;
import com.didi.sdk.push.LogEventHandler;
import com.didi.sdk.push.PushCommonAdapterSetting;
import com.didi.sdk.push.PushConnectionListener;
import com.didi.sdk.push.PushReConnectionHandler;
import com.didi.sdk.push.dpush.DiDiPushComponent;
import com.didi.sdk.push.dpush.DiDiPushDataGenerator;
import com.didi.sdk.push.getui.GeTuiPushComponent;
import com.didi.sdk.push.log.LogEventListener;
import com.didi.sdk.push.mi.MiPushComponent;
import com.didi.sdk.push.ui.LogEventStateHandler;
import com.didi.security.wireless.adapter.SignInterceptor;
import com.didi.thanos.cf.CFThanosContextProvider;
import com.didi.thanos.weex.ThanosContext;
import com.didi.unifylogin.api.ILoginActionApi;
import com.didi.unifylogin.api.ILoginConfigApi;
import com.didi.unifylogin.api.ILoginFacade;
import com.didi.unifylogin.api.ILoginFunctionApi;
import com.didi.unifylogin.api.ILoginStoreApi;
import com.didi.unifylogin.api.LoginActionApi;
import com.didi.unifylogin.api.LoginConfigApi;
import com.didi.unifylogin.api.LoginFacadeApi;
import com.didi.unifylogin.api.LoginFunctionApi;
import com.didi.unifylogin.api.LoginStoreApi;
import com.didi.unifylogin.base.net.LoginNetInterceptor;
import com.didi.zxing.barcodescanner.DecodeConfig;
import com.didichuxing.foundation.net.rpc.http.HttpClientConverter;
import com.didichuxing.foundation.net.rpc.http.HttpRpcClientFactory;
import com.didichuxing.foundation.net.rpc.http.InterceptorConverter;
import com.didichuxing.foundation.rpc.RpcClientFactory;
import com.didichuxing.foundation.rpc.RpcInterceptor;
import com.didichuxing.foundation.util.Converter;
import com.garvilix.delta.workbench.flutter.DeliveryNetParamGenerator;
import com.garvilix.delta.workbench.flutter.generator.NetParamGenerator;
import com.garvilix.delta.workbench.login.LoginFacadeGenerator;
import com.garvilix.delta.workbench.net.interceptor.HeaderInterceptor;
import com.garvilix.delta.workbench.push.nimble.LocationDataGenerator2Impl;
import com.garvilix.delta.workbench.scan.DecodeConfigImpl;
import com.garvilix.delta.workbench.thanos.ThanosContextProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Being abstract with a private constructor, the class cannot be instantiated or subclassed from
 * outside, so it is used only through its static methods.
 */
public abstract class ServiceRegistry {

    // 服务注册表
    // SPI 服务类 -> SPI 提供者类
    private static final Map<Class<?>, Set<Class<?>>> sServices;

    // SPI 提供者类 -> SPI 提供者实例创建器
    private static final Map<Class<?>, Callable<?>> sInstantiators;

    static {
        // Linked maps and sets keep insertion order, so get returns providers in the order the
        // register calls below run. Reordering these calls changes that order for every caller.
        sServices = new LinkedHashMap<>();

        // SPI 提供者类 -> SPI 提供者实例创建器
        sInstantiators = new LinkedHashMap<>();

        // Some services get more than one provider, here two for Component. The second does not
        // replace the first, because register adds to the set already stored for the service.
        register(Component.class, SafetyGodComponent.class, new Callable<SafetyGodComponent>() {

            @Override
            public SafetyGodComponent call() throws Exception {
                // Every creator in this initializer builds a new object with new, so each
                // newProvider call for these classes returns a distinct instance rather than a
                // shared one.
                return new SafetyGodComponent();
            }
        });
        register(Component.class, SafetyGodComponent2.class, new Callable<SafetyGodComponent2>() {

            @Override
            public SafetyGodComponent2 call() throws Exception {
                return new SafetyGodComponent2();
            }
        });

        // Four providers share IPushComponent, and get returns them in the order of these four
        // calls.
        register(IPushComponent.class, HwPushComponent.class, new Callable<HwPushComponent>() {
            @Override
            public HwPushComponent call() throws Exception {
                return new HwPushComponent();
            }
        });
        register(IPushComponent.class, GeTuiPushComponent.class, new Callable<GeTuiPushComponent>() {
            @Override
            public GeTuiPushComponent call() throws Exception {
                return new GeTuiPushComponent();
            }
        });
        register(IPushComponent.class, MiPushComponent.class, new Callable<MiPushComponent>() {
            @Override
            public MiPushComponent call() throws Exception {
                return new MiPushComponent();
            }
        });
        register(IPushComponent.class, DiDiPushComponent.class, new Callable<DiDiPushComponent>() {
            @Override
            public DiDiPushComponent call() throws Exception {
                return new DiDiPushComponent();
            }
        });
        register(IPushDispatcher.class, PushDispatcherImpl.class, new Callable<PushDispatcherImpl>() {

            @Override
            public PushDispatcherImpl call() throws Exception {
                return new PushDispatcherImpl();
            }
        });

        // Incubator gets three providers, kept in the order of the three calls that follow.
        register(Incubator.class, PushIncubator.class, new Callable<PushIncubator>() {

            @Override
            public PushIncubator call() throws Exception {
                return new PushIncubator();
            }
        });
        register(Incubator.class, OmegaIncubator.class, new Callable<OmegaIncubator>() {
            @Override
            public OmegaIncubator call() throws Exception {
                return new OmegaIncubator();
            }
        });
        register(Incubator.class, ApolloIncubator.class, new Callable<ApolloIncubator>() {
            @Override
            public ApolloIncubator call() throws Exception {
                return new ApolloIncubator();
            }
        });

        // Nimble 定位信息源
        register(LocationDataGenerator2.class, LocationDataGenerator2Impl.class, new Callable<LocationDataGenerator2Impl>() {

            @Override
            public LocationDataGenerator2Impl call() throws Exception {
                return new LocationDataGenerator2Impl();
            }
        });

        register(ISetting.class, PushCommonAdapterSetting.class, new Callable<PushCommonAdapterSetting>() {

            @Override
            public PushCommonAdapterSetting call() throws Exception {
                return new PushCommonAdapterSetting();
            }
        });

        register(PushConnectionListener.class,
                PushReConnectionHandler.class, new Callable<PushReConnectionHandler>() {

            @Override
            public PushReConnectionHandler call() throws Exception {
                return new PushReConnectionHandler();
            }
        });

        register(DiDiPushDataGenerator.class, DiDiPushDataGeneratorImpl.class, new Callable<DiDiPushDataGeneratorImpl>() {

            @Override
            public DiDiPushDataGeneratorImpl call() throws Exception {
                return new DiDiPushDataGeneratorImpl();
            }
        });

        register(LogEventListener.class, LogEventHandler.class, new Callable<LogEventHandler>() {

            @Override
            public LogEventHandler call() throws Exception {
                return new LogEventHandler();
            }
        });
        register(LogEventListener.class, LogEventStateHandler.class, new Callable<LogEventStateHandler>() {
            @Override
            public LogEventStateHandler call() throws Exception {
                return new LogEventStateHandler();
            }
        });

        // ThanosContext has two providers; the one registered first here is listed first by get.
        register(ThanosContext.class, CFThanosContextProvider.class, new Callable<CFThanosContextProvider>() {
            @Override
            public CFThanosContextProvider call() throws Exception {
                return new CFThanosContextProvider();
            }
        });
        register(ThanosContext.class, ThanosContextProvider.class, new Callable<ThanosContextProvider>() {
            @Override
            public ThanosContextProvider call() throws Exception {
                return new ThanosContextProvider();
            }
        });

        // Each login interface in this group gets exactly one provider, so get on any of them
        // yields a one-element set unless another is registered later.
        register(ILoginActionApi.class, LoginActionApi.class, new Callable<LoginActionApi>() {
            @Override
            public LoginActionApi call() throws Exception {
                return new LoginActionApi();
            }
        });
        register(ILoginConfigApi.class, LoginConfigApi.class, new Callable<LoginConfigApi>() {
            @Override
            public LoginConfigApi call() throws Exception {
                return new LoginConfigApi();
            }
        });
        register(ILoginFacade.class, LoginFacadeApi.class, new Callable<LoginFacadeApi>() {
            @Override
            public LoginFacadeApi call() throws Exception {
                return new LoginFacadeApi();
            }
        });
        register(ILoginFunctionApi.class, LoginFunctionApi.class, new Callable<LoginFunctionApi>() {
            @Override
            public LoginFunctionApi call() throws Exception {
                return new LoginFunctionApi();
            }
        });
        register(ILoginStoreApi.class, LoginStoreApi.class, new Callable<LoginStoreApi>() {
            @Override
            public LoginStoreApi call() throws Exception {
                return new LoginStoreApi();
            }
        });


        // zxing
        register(DecodeConfig.class, DecodeConfigImpl.class, new Callable<DecodeConfigImpl>() {
            @Override
            public DecodeConfigImpl call() throws Exception {
                return new DecodeConfigImpl();
            }
        });

        //register net

        register(RpcClientFactory.class, HttpRpcClientFactory.class, new Callable<HttpRpcClientFactory>() {
            @Override
            public HttpRpcClientFactory call() throws Exception {
                return new HttpRpcClientFactory();
            }
        });

        // Four RpcInterceptor providers are registered in sequence, and get(RpcInterceptor.class)
        // yields them in the order of these four calls. Any caller that applies interceptors by
        // iteration order depends on this sequence.
        register(RpcInterceptor.class, LoginNetInterceptor.class, new Callable<LoginNetInterceptor>() {
            @Override
            public LoginNetInterceptor call() throws Exception {
                return new LoginNetInterceptor();
            }
        });

        register(RpcInterceptor.class, HydraInterceptor2.class, new Callable<HydraInterceptor2>() {
            @Override
            public HydraInterceptor2 call() throws Exception {
                return new HydraInterceptor2();
            }
        });

        register(RpcInterceptor.class, HeaderInterceptor.class, new Callable<HeaderInterceptor>() {
            @Override
            public HeaderInterceptor call() throws Exception {
                return new HeaderInterceptor();
            }
        });

        register(RpcInterceptor.class, SignInterceptor.class, new Callable<SignInterceptor>() {
            @Override
            public SignInterceptor call() throws Exception {
                return new SignInterceptor();
            }
        });

        // Converter has two providers, listed by get as HttpClientConverter then
        // InterceptorConverter.
        register(Converter.class, HttpClientConverter.class, new Callable<HttpClientConverter>() {
            @Override
            public HttpClientConverter call() throws Exception {
                return new HttpClientConverter();
            }
        });
        register(Converter.class, InterceptorConverter.class, new Callable<InterceptorConverter>() {
            @Override
            public InterceptorConverter call() throws Exception {
                return new InterceptorConverter();
            }
        });

        register(NetParamGenerator.class, DeliveryNetParamGenerator.class, new Callable<DeliveryNetParamGenerator>() {
            @Override
            public DeliveryNetParamGenerator call() throws Exception {
                return new DeliveryNetParamGenerator();
            }
        });


        //注册统一登录
        register(LoginFacadeGenerator.class, PassportLoginGenerator.class, new Callable<PassportLoginGenerator>() {
            // This is the last registration of the initializer. Anything added after class
            // initialization must come through the public register.
            @Override
            public PassportLoginGenerator call() throws Exception {
                return new PassportLoginGenerator();
            }
        });
    }

    /**
     * 禁止实例化
     */
    private ServiceRegistry() {
    }

    /**
     * 注册 SPI 服务
     *
     * @param serviceClass  服务类
     * @param providerClass 提供者类
     * @param <S>           服务类型
     */
    @SuppressWarnings("JavaDoc")
    public static synchronized <S, P extends S> void register(final Class<S> serviceClass, final Class<P> providerClass) {
        // Only the public overload checks for null. The private overload assumes non-null classes,
        // which the initializer satisfies by passing class literals.
        if (serviceClass == null) {
            throw new IllegalArgumentException("service class is null");
        }

        if (providerClass == null) {
            throw new IllegalArgumentException("provider class is null");
        }

        // Reflection is wrapped in a Callable so this path shares storage with the explicit
        // creators. No instance is built here; construction is deferred until newProvider runs the
        // Callable.
        register(serviceClass, providerClass, new Callable<P>() {

            @Override
            public P call() throws Exception {
                // The provider needs an accessible no-argument constructor. If construction fails,
                // the exception surfaces from newProvider, not from register, since Callable.call
                // may throw any Exception.
                return providerClass.newInstance();
            }
        });
    }

    /**
     * 注册 SPI 服务
     *
     * @param serviceClass       服务类
     * @param providerClass      提供者类
     * @param providerInstantial 提供者实例化方法
     * @param <S>                服务类型
     */
    @SuppressWarnings("JavaDoc")
    private static synchronized <S, P extends S> void register(final Class<S> serviceClass, final Class<P> providerClass,
                                                               Callable<P> providerInstantial) {
        // An existing set is reused when the service is already known, so repeated registrations
        // accumulate. For example, after the four RpcInterceptor calls, the set under
        // RpcInterceptor.class holds four classes.
        Set<Class<?>> providers = sServices.get(serviceClass);
        if (providers == null) {
            providers = new LinkedHashSet<>();
        }
        // A provider already in the set is not added twice and keeps its first position. The
        // creator map is still written on every call, so the last Callable registered for a
        // provider class wins, even if it was registered under a different service.
        providers.add(providerClass);

        // 注册 SPI 服务提供者类
        sServices.put(serviceClass, providers);

        // 注册 SPI 服务提供者实例创建器映射
        sInstantiators.put(providerClass, providerInstantial);
    }

    /**
     * 获取所有 SPI 服务提供者类
     *
     * @param serviceClass 服务类
     * @param <S>          服务类型
     * @return 只读的提供者类集合
     */
    @SuppressWarnings("JavaDoc")
    public static synchronized <S> Set<Class<? extends S>> get(Class<S> serviceClass) {
        // The cast through raw Set turns Set<Class<?>> into Set<Class<? extends S>>. The P extends
        // S bound on register means every class stored under serviceClass is a subtype of S.
        @SuppressWarnings("unchecked")
        Set<Class<? extends S>> authorizedProviders = (Set<Class<? extends S>>) (Set) sServices.get(serviceClass);
        // An unknown service yields an immutable empty set, never null. A known one comes back as
        // a read-only view of the live set: callers cannot change it, and providers registered
        // later for the same service appear in it.
        return authorizedProviders == null
                ? Collections.<Class<? extends S>>emptySet()
                : Collections.unmodifiableSet(authorizedProviders);
    }

    /**
     * 创建 SPI 服务提供者实例
     *
     * @param providerClass 提供者类
     * @param <S>           服务类型
     * @return 提供者实例
     */
    @SuppressWarnings("JavaDoc")
    static synchronized <S> S newProvider(Class<? extends S> providerClass) throws Exception {
        // The lookup uses the provider class alone, so the creator used is whichever was stored
        // last for that class. The class must have been registered; otherwise this yields null and
        // the call below throws NullPointerException.
        @SuppressWarnings("unchecked")
        Callable<? extends S> callable = (Callable<? extends S>) sInstantiators.get(providerClass);
        // The creator runs while the class lock is held, so a slow constructor holds up every
        // other register, get and newProvider call until it returns. Any exception it throws
        // passes straight to the caller.
        return callable.call();
    }
}
