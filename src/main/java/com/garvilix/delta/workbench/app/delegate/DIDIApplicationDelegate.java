/*
 * Runs the app's main start-up work through the delegate hooks. attachBaseContext stores the
 * Application in static fields, here and by reflection in BaseApplication, publishes this instance
 * through getDelegate and creates the logger. onCreate then sets up the SDKs in a fixed sequence
 * between LogTimer start and end marks. onCreate logs through sLogger at once, so
 * attachBaseContext must already have run. Many callbacks registered here read appContext,
 * LoginFacade and the location stores only when an SDK calls back, so they see the state at that
 * moment. The measured onCreate time is kept for trackInitEvent to report later.
 */
package com.garvilix.delta.workbench.app.delegate;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.didi.commoninterfacelib.statuslightning.ILightnightLogging;
import com.didi.commoninterfacelib.statuslightning.StatusBarLightingCompat;
import com.didi.drouter.api.DRouter;
import com.didi.dynamic.manager.DownloadManager;
import com.didi.hydra.HydraCallBack;
import com.didi.hydra.HydraStore;
import com.didi.safety.god.IClientAppFunction;
import com.didi.safety.god.manager.SafetyGod;
import com.didi.sdk.log.LogLevel;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.map.language.LocaleCodeHolder;
import com.didi.sdk.onehotpatch.commonstatic.PatchManager;
import com.didi.sdk.onehotpatch.downloader.HotPatchDownloadListener;
import com.didi.sdk.util.LogTimer;
import com.didi.sdk.util.SUUIDHelper;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.util.WindowUtil;
import com.didi.sdk.view.dialog.ProductControllerStyleManager;
import com.didi.thanos.cf.CFThanosManager;
import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.net.RequestHandler;
import com.didichuxing.apollo.sdk.net.RequestParams;
import com.didichuxing.bigdata.dp.locsdk.Reflect;
import com.didichuxing.doraemonkit.DoraemonKitRpc;
import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager;
import com.didichuxing.omega.sdk.common.OmegaCallback;
import com.didichuxing.omega.sdk.common.record.Event;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.swarm.launcher.SwarmLauncher;
import com.sdk.poibase.TrackMainPageElementLaunch;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.Constant;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.devmode.EnvSwitchKit;
import com.garvilix.delta.workbench.devmode.ScanKit;
import com.garvilix.delta.workbench.flutter.FlutterDevKit;
import com.garvilix.delta.workbench.location.store.ReverseLocationStore;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.net.DDRpcServiceHelper;
import com.garvilix.delta.workbench.push.PushHelper;
import com.garvilix.delta.workbench.scan.bankcard.BankCardScanHelper;
import com.garvilix.delta.workbench.storage.LocationStore;
import com.garvilix.delta.workbench.swarm.Activator;
import com.garvilix.delta.workbench.thanos.ThanosContextProvider;
import com.garvilix.delta.workbench.thanos.net.HttpRpcServiceHelper;
import com.garvilix.delta.workbench.util.MarketHelper;
import com.garvilix.delta.workbench.util.NetStatistics;
import com.garvilix.delta.workbench.util.UpgradeHelper;
import com.garvilix.delta.workbench.webview.FusionInitializer;
import com.garvilix.delta.workbench.webview.dev.DeltaDevKit;
import com.garvilix.delta.workbench.webview.dev.FusionDevKit;
import com.garvilix.delta.workbench.wsg.WirelessSecurityManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.ServiceReference;

@Keep
public class DIDIApplicationDelegate extends ApplicationDelegate {
    /**
     * Created once in attachBaseContext; every later log call in this class assumes it is
     * non-null.
     */
    private Logger sLogger;

    /**
     * Static copy of the Application set in attachBaseContext; getAppContext and the SDK callbacks
     * read it, so it is null until that hook runs.
     */
    private static Application appContext;

    /**
     * Passed to both methodStart and methodEnd so the two marks of onCreate belong to the same
     * measurement.
     */
    private LogTimer.ElapsedTime elapsedTime = new LogTimer.ElapsedTime();
    /**
     * LogTimer elapsed time taken near the end of onCreate; it stays 0 until then and is sent as
     * timeintv by trackInitEvent.
     */
    private long logCreateTime;
    /**
     * Gates trackInitEvent; false until onCreate reaches the Omega steps.
     */
    private boolean isOmegaInited;

    private static DIDIApplicationDelegate sDelegate;
    /**
     * Wall-clock milliseconds taken as the first step of attachBaseContext; 0 before that hook
     * runs.
     */
    public static long startTime = 0;

    /**
     * Returns the instance registered in attachBaseContext, or null if that hook has not run yet.
     */
    public static DIDIApplicationDelegate getDelegate() {
        return sDelegate;
    }

    @Keep
    @Override
    public void attachBaseContext(Application application) {
        startTime = System.currentTimeMillis();
        try {
            // Writes BaseApplication's static appContext field by reflection; passing the class as
            // the target works because the object argument is ignored for static fields. Any
            // exception is dropped, leaving only the local appContext set.
            Field declaredField = BaseApplication.class.getDeclaredField("appContext");
            declaredField.setAccessible(true);
            declaredField.set(BaseApplication.class, application);
        } catch (Exception exc) {
        }
        appContext = application;

        sDelegate = this;
        // Resets the shared timer so the onCreate marks measure this launch rather than any
        // earlier timing.
        LogTimer.get().reset();
        createLogger();
        TrackMainPageElementLaunch.getInstance().trackEventInfo("app_launch_time");
    }

    private void createLogger() {
        if (sLogger == null) {
            sLogger = LoggerFactory.getLogger("DIDIApplication");
        }
    }

    public static Application getAppContext() {
        return appContext;
    }

    @Keep
    @Override
    public void onCreate(final Application application) {
        sLogger.debug(" onCreate");

        LogTimer.get().methodStart(elapsedTime, "DIDIApplication#onCreate()");

        DDRpcServiceHelper.init(application);
        initHydray();

        // The flag is set true right after the OOM-dump switch, so trackInitEvent can report from
        // this point on.
        isOmegaInited = false;

        OmegaSDK.switchOomDump(false);
        isOmegaInited = true;

        OmegaSDK.trackEvent("sapp_begin");

        // Runs the bulk of the SDK setup; the Thanos, hot-patch and debug steps below only start
        // after it returns.
        init(application);
        // Sends StatusBarLightingCompat's log output into sLogger at info level with its tag and
        // message joined.
        StatusBarLightingCompat.setLightningLogging(new ILightnightLogging() {
            @Override
            public void log(String s, String s1) {
                sLogger.info("tag:" + s + "  logging:" + s1);
            }
        });

        initThanos();

        // The phone passed to the download manager is whatever LoginFacade holds at this moment of
        // start-up.
        checkHotPatch(application);

        openWebDebug(application);

        // Taken before methodEnd, so the stored time excludes the end-mark bookkeeping.
        logCreateTime = LogTimer.get().elapsedTime();
        LogTimer.get().methodEnd(elapsedTime, "DIDIApplication#onCreate()");

    }

    /**
     * Registers Hydra callbacks that answer on demand: the city id comes from ReverseLocationStore
     * and the context from the static appContext at each call.
     */
    private void initHydray() {
        HydraStore.setHydraCallBack(new HydraCallBack() {

            @Override
            public int getCityId() {
                return ReverseLocationStore.getsInstance().getCityId();
            }

            @Override
            public boolean isAllow() {
                // The toggle is looked up on every call rather than cached here.
                return Apollo.getToggle("remote_keep_alive_android_switch_v5").allow();
            }

            @Override
            public Context getContext() {
                return appContext;
            }

            @Override
            public int getSelectBiz() {
                return 373;
            }
        });
    }

    private void initThanos() {
        ARouter.init(getAppContext());
        CFThanosManager.init(new ThanosContextProvider());
    }

    /**
     * Does nothing until isOmegaInited is set; otherwise sends one event with network type, memory
     * info and logCreateTime. Called before the end of onCreate, timeintv is still 0.
     */
    void trackInitEvent() {
        if (!this.isOmegaInited) {
            return;
        }
        Event event = OmegaSDK.newEvent("tone_p_x_start_oncreate_sw");
        event.putNetType();
        event.putMemInfo();

        event.putAttr("timeintv", this.logCreateTime);
        OmegaSDK.trackEvent(event);
    }

    /**
     * Steps run one after another on the calling thread with no catch, so an exception in any step
     * skips all the steps after it and leaves onCreate unfinished.
     */
    private void init(Application context) {
        WirelessSecurityManager.init();

        initNetwork();

        WindowUtil.init(context);

        // Configures the SDK's own logger with tag "DIDIPsg", two method lines per entry, no
        // thread info and the FULL level.
        com.didi.sdk.log.Logger.init("DIDIPsg").setMethodCount(2).hideThreadInfo().setLogLevel(LogLevel.FULL);

        ActivityLifecycleManager.init(context);

        Constant.initScreenPixes(context);

        initApollo();
        NetStatistics.init(context);
        initRouter();
        initOmegaUpgrade();

        initWebView();

        initPushAndIM();
        // The language supplier always answers "zh-CN", whatever the device locale.
        LocaleCodeHolder.getInstance().setCurrentLang(() -> "zh-CN");
        initSwarm();
        initTheOneStyle();

        HttpRpcServiceHelper.init(context);

        initDKit(context);

        // Passes the static appContext, which holds the same Application stored in
        // attachBaseContext.
        initSafetyGod(appContext);
    }

    @Override
    public void onLowMemory(Application application) {
        super.onLowMemory(application);
        // 内存不足时清理图片请求
        try {
            // Any Exception from Glide is dropped so this memory callback does not throw.
            Glide.get(application).clearMemory();
        } catch (Exception e) {

        }
    }

    @Override
    public void onTrimMemory(Application app, int level) {
        super.onTrimMemory(app, level);
        // 系统清理一些内存时清理图片请
        try {
            // The system's trim level is passed straight to Glide, which chooses how much to
            // release for it.
            Glide.get(app).trimMemory(level);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the "issue" entry of the application's manifest meta-data and returns it when it has
     * non-blank text. A value of "  " trims to length 0 and gives "unknown"; so does a missing
     * entry, a non-string value (getString then returns null) or a failed package lookup.
     */
    private static String getIssueString(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey("issue")) {
                String issue = metaData.getString("issue");
                if (issue != null && issue.trim().length() > 0) {
                    return issue;
                }
            }
        } catch(Exception e) {
            // return unknown
        }
        return "unknown";
    }

    private void initNetwork() {
        didinet.Logger.setLevel(Log.INFO);
    }

    private void initRouter() {
        DRouter.init(appContext);
    }

    /**
     * Apollo gets the context first, then a handler that adds one A/B parameter to the request
     * params it is handed. Key and value are read by reflection from static fields of
     * com.didi.abtest.ABTest; the pair is added only when both are non-empty, and if the class or
     * fields cannot be read the exception is dropped and the params stay unchanged.
     */
    private void initApollo() {
        Apollo.setContext(appContext);
        Apollo.setRequestHandler(new RequestHandler() {
            @Override
            public void handleRequestParams(RequestParams params) {
                try {
                    String key = (String) Reflect.getStaticProp("com.didi.abtest.ABTest", "AB_TEST_KEY");
                    String value = (String) Reflect.getStaticProp("com.didi.abtest.ABTest", "AB_TEST_VALUE");
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        params.addParam(key, value);
                    }
                } catch (Exception ex) {
                }

            }
        });
    }

    /**
     * Starts the Swarm framework with Activator and its asset bundles. Omega setup waits for the
     * STARTED event, when the Application registered as a service in the bundle context is fetched
     * and passed to initOmegaSDK; an ERROR event is only logged.
     */
    private void initSwarm() {
        SwarmLauncher.getInstance()
                .launch(appContext, new Activator(), Activator.ASSET_BUNDLES, (FrameworkEvent event) -> {
                    int type = event.getType();
                    switch (type) {
                        case FrameworkEvent.STARTED:
                            sLogger.debug("Swarm framework started");
                            BundleContext bundleContext = SwarmLauncher.getInstance().getFramework().getBundleContext();
                            ServiceReference serviceReference = bundleContext.getServiceReference(Application.class);
                            Application app = (Application) bundleContext.getService(serviceReference);
                            initOmegaSDK(app);
                            break;
                        case FrameworkEvent.ERROR:
                            sLogger.debug("Swarm framework error");
                            break;
                        default:
                            break;
                    }
                });
    }

    /**
     * Omega's own console printing is turned off and its log lines go to a Logger named after
     * OmegaSDK. Device and app identifiers are set in the async-init block, while phone, uid and
     * city id are given as suppliers that Omega calls when it needs them.
     */
    private void initOmegaSDK(Context context) {
        OmegaSDK.init(context);
        OmegaSDK.setLogPrint(false);
        OmegaSDK.setPrintLogListener(new OmegaCallback.PrintLogListener() {
            private Logger log = LoggerFactory.getLogger(OmegaSDK.class);

            @Override
            public void printLog(int logType, String logTag, Throwable throwable) {
                log.info(logTag, throwable);
            }
        });
        OmegaSDK.setAsyncInit(() -> {
            OmegaSDK.setDidiSuuid(SUUIDHelper.getDiDiSUUID());
            OmegaSDK.setDidiDeviceId(SystemUtil.getIMEI());
            OmegaSDK.setAppVersion("2.3.6");
            OmegaSDK.setChannel(MarketHelper.getMarket());
        });
        OmegaSDK.setGetPhone(() -> LoginFacade.getPhone());
        OmegaSDK.setGetUid(() -> LoginFacade.getUid());
        OmegaSDK.setGetCityId(() -> LocationStore.getCityId());
    }

    private void initOmegaUpgrade() {
        UpgradeHelper.init();
    }


    /**
     * Phone and city id are read once at this call and passed as values, so later login or
     * location changes do not reach this call.
     */
    private void initWebView() {
        sLogger.debug("=============>>initWebView");
        FusionInitializer.execute(appContext,
                LoginFacade.getPhone(), LocationStore.getCityId());
    }

    private void initPushAndIM() {
        PushHelper.init();
    }

    private void initTheOneStyle() {
        ProductControllerStyleManager.getInstance().init(appContext);
    }

    /**
     * Installs five developer kits into DoraemonKit, in the order added.
     */
    private void initDKit(Application context) {
        List<AbstractKit> list = new ArrayList<>();
        list.add(new EnvSwitchKit());

        list.add(new ScanKit());
        list.add(new FusionDevKit());
        list.add(new DeltaDevKit());
        list.add(new FlutterDevKit());
        DoraemonKitRpc.install(context, list, "");

        // 如果从h5中无法打开原生页面 需要设置一个接管回调
        DoraemonKitRpc.setWebDoorCallback(new WebDoorManager.WebDoorCallback() {
            @Override
            public void overrideUrlLoading(Context context, String url) {
                // Empty or null URLs are ignored; any other URL is handed to DRouter to open with
                // the context supplied by the web door.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                DRouter.build(url).start(context);
            }
        });
    }

    /**
     * The module host is set before the manager instance is fetched, and the listener is
     * registered under id 1 before checkModuleAndDownload starts the check, so
     * HotPatchDownloadListener receives its results.
     */
    private void checkHotPatch(Application context) {
        DownloadManager.setModuleUrlHost(PatchManager.getHost(context));
        DownloadManager mDownloadManager = DownloadManager.getInstance(context);
        mDownloadManager.setExtraParameter(PatchManager.getAppKey(context), LoginFacade.getPhone(), -1, -1.0, -1.0, "");
        mDownloadManager.addDownloadListener(1,
                new HotPatchDownloadListener(context));
        mDownloadManager.checkModuleAndDownload();
    }

    private void initSafetyGod(final Application application) {
        SafetyGod.init(application);
        SafetyGod.setClientAppFunction(new IClientAppFunction() {
            @Override
            public void openUrl(String url) {
                // The URL is started from the Application rather than an Activity, and Android
                // needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context,
                // so the flag is passed to DRouter as an extra.
                DRouter.build(url).putExtra("field_start_activity_flags", Intent.FLAG_ACTIVITY_NEW_TASK).start(application);
            }

            @Override
            public void openCustomerService() {
            }
        });

        // Bank card scanning is set up after SafetyGod, using the same Application.
        BankCardScanHelper.init(application);
    }

    private void openWebDebug(Application application) {

    }
}
