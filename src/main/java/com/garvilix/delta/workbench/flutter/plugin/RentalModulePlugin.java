/*
 * Answers calls from Flutter on the workbench_rental_methodchannel channel with device facts,
 * login and environment data, network requests and page navigation. The channel is created in
 * setup, reached either through the legacy registerWith path or through onAttachedToEngine, and
 * every call then lands in onMethodCall. Network requests go to a NetParamGenerator found through
 * ServiceLoader, and the reply body is handed back to Dart as a map. Page opens answer the
 * original call later, from a scan or router callback, with a map built by onOpenPageResult.
 * onPageResult instead pushes a map of the same shape to Dart as a new call.
 */
package com.garvilix.delta.workbench.flutter.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.didi.drouter.api.DRouter;
import com.didi.drouter.router.Result;
import com.didi.drouter.router.RouterCallback;
import com.didi.drouter.visible.ActivityCallback;
import com.didichuxing.foundation.spi.ServiceLoader;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.flutter.generator.NetParamGenerator;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.model.BaseResponse;
import com.garvilix.delta.workbench.net.impl.IResponseListener;
import com.garvilix.delta.workbench.scan.ScanUtil;
import com.garvilix.delta.workbench.util.UpgradeHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RentalModulePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String NAME = "workbench_rental_methodchannel";

    private FlutterPlugin.FlutterPluginBinding pluginBinding;

    private MethodChannel channel;

    private Context mContext;

    /**
     * Screen size in pixels, read once in the constructor and not refreshed afterwards, so later
     * rotation or resizing is not reflected in getDeviceWidth or getDeviceHeight.
     */
    private int mWidth;
    private int mHeight;

    public RentalModulePlugin(Context context) {
        mContext = context;
        // Reads the default display's metrics a single time; the two device-size replies use these
        // cached values.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
    }

    /**
     * Entry point for the older plugin registry: builds the plugin with the application context
     * and wires the channel to the registrar's messenger.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        RentalModulePlugin plugin = new RentalModulePlugin(BaseApplication.getAppContext());
        plugin.setup(registrar.messenger());
    }

    /**
     * Each call replaces the channel field with a new channel on the given messenger; onPageResult
     * needs this to have run first.
     */
    private void setup(final BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = binding;
        setup(pluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Only the binding reference is cleared; the channel and its handler stay in place.
        this.pluginBinding = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        // Most branches answer result at once; request and openPage answer later from callbacks,
        // and unknown method names get notImplemented.
        switch (call.method) {
            case "getPlatformVersion": {
                result.success("Android " + android.os.Build.VERSION.RELEASE);
                break;
            }
            case "getPlatformType": {
                result.success("android");
                break;
            }
            case "isIPhoneXSeries": {
                result.success(false);
                break;
            }
            case "getDeviceWidth": {
                result.success(mWidth);
                break;
            }
            case "getDeviceHeight": {
                result.success(mHeight);
                break;
            }
            case "getDeviceScale": {
                // A fixed value, not taken from the DisplayMetrics density.
                result.success(3);
                break;
            }
            case "getBuildType": {
                // A fixed string, not read from the build configuration.
                result.success("release");
                break;
            }
            case "getToken": {
                result.success(LoginFacade.getToken());
                break;
            }
            case "getEnv":
                // Maps the server mode to a name: 1 gives release, 2 gives sandbox, and any other
                // value, for example 0, keeps the default test.
                int serverMode = EnvSet.getInstance().getServerMode();
                String serverType = "test";
                switch (serverMode) {
                    case 1:
                        serverType = "release";
                        break;
                    case 2:
                        serverType = "sandbox";
                        break;
                }
                result.success(serverType);
                break;
            case "request": {
                String serviceName = call.argument("host");
                String path = call.argument("path");
                String methodName = call.argument("method");
                Map<String, Object> params = call.argument("params");
                // A missing postBody argument counts as false; a present one is cast to Boolean.
                boolean isJsonBody = call.hasArgument("postBody") ? (Boolean) call.argument("postBody") : false;
                // The implementation is looked up on every request; if none is registered, the
                // exception is thrown on this call instead of a reply being sent to Dart.
                NetParamGenerator generator = ServiceLoader.load(NetParamGenerator.class).get();
                if (generator == null) {
                    throw new IllegalArgumentException("NetParamGenerator is Null, please implement NetParamGenerator first");
                }
                generator.request(serviceName, path, methodName, params, isJsonBody, new IResponseListener<String>() {
                    @Override
                    public void onSuccess(String requestId, String s, String s1) {
                        // Non-JSON bodies are passed back wrapped under "response"
                        Map responseMap;
                        try {
                            // A JSON object body such as {"a":1} goes back as a map with key a,
                            // whereas a plain body ok goes back as {response: ok}.
                            responseMap = JSON.parseObject(s, Map.class);
                        } catch (Exception e) {
                            responseMap = new HashMap();
                            responseMap.put("response", s);
                        }
                        result.success(responseMap);
                    }

                    @Override
                    public void onError(String s, BaseResponse baseResponse) {
                        // Forwards the response's mErrCode as the error code together with its
                        // message; no details object is sent.
                        result.error(baseResponse.mErrCode, baseResponse.getErrorMessage(), null);
                    }

                    @Override
                    public Type getType() {
                        return null;
                    }
                });
                break;
            }
            case "requestLogin": {
                // Stays a boxed Boolean, so a missing manual argument reaches logout as null.
                Boolean isManual = call.argument("manual");
                LoginFacade.logout(isManual);
                result.success(null);
                break;
            }
            case "checkUpgrade": {
                boolean isManual = call.argument("manual");
                // Runs against whichever activity the lifecycle manager currently reports.
                UpgradeHelper.checkUpgrade(ActivityLifecycleManager.getInstance().getCurrentActivity(), isManual);
                result.success(null);
                break;
            }
            case "openPage": {
                String url = call.argument("url");
                int requestCode = call.argument("requestCode");
                Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
                if (!TextUtils.isEmpty(url)) {
                    // "/scan" is matched exactly; any other non-empty url goes to the router.
                    switch (url) {
                        case "/scan":
                            ScanUtil.startScan(new ScanUtil.OnScanResultListener() {
                                @Override
                                public void onScanResult(String scanResult) {
                                    // The scan text is returned under key result, so request code
                                    // 7 yields {requestCode: 7, resultCode: 0, result: <scan
                                    // text>}.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("result", scanResult);
                                    onOpenPageResult(result, requestCode, 0, bundle);
                                }
                            });
                            break;
                        default:
                            RouterCallback callback = null;
                            // URLs starting with http get a plain router callback that reads the
                            // router result's extras; other URLs get an activity callback that
                            // reads the returned Intent's extras. Both report resultCode 0.
                            if (url.startsWith("http")) {
                                callback = new RouterCallback() {
                                    @Override
                                    public void onResult(@NonNull Result routerResult) {
                                        onOpenPageResult(result, requestCode, 0, routerResult != null ? routerResult.getExtra() : null);
                                    }
                                };
                            } else {
                                callback = new ActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                                        onOpenPageResult(result, requestCode, 0, data != null ? data.getExtras() : null);
                                    }
                                };
                            }
                            // Starts the route from the current activity; the callback chosen
                            // above answers the pending Dart call once the route reports back.
                            DRouter.build(url)
                                    .putExtra("field_start_activity_request_code", requestCode)
                                    .start(activity, callback);
                            break;
                    }
                }
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Puts requestCode and resultCode first and then every bundle entry, so a bundle key named
     * requestCode or resultCode overwrites those values; a null bundle yields just the two codes.
     */
    private void onOpenPageResult(@NonNull final MethodChannel.Result result, int requestCode, int resultCode, Bundle bundle) {
        HashMap<Object, Object> responseMap = new HashMap<>();
        responseMap.put("requestCode", requestCode);
        responseMap.put("resultCode", resultCode);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                responseMap.put(key, bundle.get(key));
            }
        }
        result.success(responseMap);
    }

    /**
     * Pushes the same map shape to Dart as a new onPageResult call instead of answering a pending
     * one; channel must already exist from setup, and Dart's reply is only logged.
     */
    public void onPageResult(int requestCode, int resultCode, Bundle bundle) {
        HashMap<Object, Object> responseMap = new HashMap<>();
        responseMap.put("requestCode", requestCode);
        responseMap.put("resultCode", resultCode);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                responseMap.put(key, bundle.get(key));
            }
        }
        Log.d("CFWB", "======> invokeMethod onPageResult " + responseMap.toString());
        channel.invokeMethod("onPageResult", responseMap, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object result) {
                Log.d("CFWB", "=====>success");
            }

            @Override
            public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
                Log.d("CFWB", "====> error " + errorCode + ", " + errorMessage);
            }

            @Override
            public void notImplemented() {
                Log.d("CFWB", "=====>notImplemented");
            }
        });
    }
}
