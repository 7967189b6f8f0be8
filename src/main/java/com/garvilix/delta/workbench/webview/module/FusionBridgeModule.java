/*
 * Exposes native features to pages in the hybrid web container: each @JsInterface method can be
 * called from JavaScript under every name listed in its annotation, and most of them answer
 * through the CallbackFunction they receive. The constructor caches the container's activity, web
 * view and bridge, and the handlers work on these directly. They read login, device and location
 * data into JSON, edit the native title bar, route to, close or reload pages, keep small key/value
 * strings, clear web storage and start image pickers. Image resizing takes two steps: resizeImage
 * keeps an ImageHelper in a field, and activity results must then be passed in through
 * handleChooseImageResult so that helper can finish. Scan, navigation and back-key requests are
 * passed on to other modules.
 */
package com.garvilix.delta.workbench.webview.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.drouter.api.DRouter;
import com.didi.hydra.HydraStore;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.didi.onehybrid.jsbridge.WebViewJavascriptBridge;
import com.didi.sdk.log.Logger;
import com.didi.sdk.security.SecurityUtil;
import com.didi.sdk.util.DefaultPreferences;
import com.didi.sdk.util.SystemUtil;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.storage.LocationStore;
import com.garvilix.delta.workbench.util.AlertUtil;
import com.garvilix.delta.workbench.webview.SeamIdentifyH5tModel;
import com.garvilix.delta.workbench.webview.functions.image.ImageCallback;
import com.garvilix.delta.workbench.webview.functions.image.ImageHelper;
import com.garvilix.delta.workbench.webview.functions.image.ImageUploadCallback;
import com.garvilix.delta.workbench.webview.functions.image.PicUploadActivity;
import com.garvilix.ui.titlebar.CommonTitleBar;
import com.garmetro.garvilix.hybrid.module.AbstractHybridModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one container. Its fields are set once in the constructor, except
 * mImageHelper, which each resizeImage call replaces.
 */
public class FusionBridgeModule extends AbstractHybridModule {

    /**
     * JSON keys of the getUserInfo result. The strings are the field names the page reads.
     */
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_UUID = "uuid";
    public static final String PARAM_SUUID = "suuid";
    public static final String PARAM_SUSIGN = "susig";
    public static final String PARAM_TICKET = "ticket";
    public static final String PARAM_UID = "uid";

    /**
     * JSON keys of the getSystemInfo result. The strings are used exactly as spelled, so changing
     * one breaks pages that read the old key.
     */
    public static final String PARAM_APPID = "appid";
    public static final String PARAM_APP_KEY = "appKey";
    public static final String PARAM_VCODE = "vcode";
    public static final String PARAM_APP_VERSION = "appversion";
    public static final String PARAM_OS = "os";
    public static final String PARAM_DEVICE_ID = "dviceid";
    public static final String PARAM_DEVICE_ID_NEW = "deviceid";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_MODEL = "model";

    public static final String PARAM_NET_TYPE = "net_type";
    public static final String PARAM_CARRIER = "carrier";

    public static final String PARAM_DEVICE_NAME = "device_name";

    /**
     * JSON keys of the getLocationInfo result.
     */
    public static final String P_LNG = "lng";
    public static final String P_LAT = "lat";
    public static final String P_AREA = "area";
    public static final String P_CITY_ID = "city_id";

    public static final String EXPROTNAME = "DidiBridgeAdapter";

    protected Activity mContext;
    protected WebViewJavascriptBridge mJavascriptBridge;
    protected FusionWebView mFusionWebView;
    /**
     * Holds the helper made by the most recent resizeImage call. handleChooseImageResult passes
     * results only to this helper, and does nothing while it is still null.
     */
    private ImageHelper mImageHelper;

    /**
     * The bridge is fetched from the same web view that is stored in mFusionWebView, so both refer
     * to one page.
     */
    public FusionBridgeModule(HybridableContainer container) {
        super(container);
        mFusionWebView = container.getWebView();
        mContext = container.getActivity();
        mJavascriptBridge = container.getWebView().getJavascriptBridge();
    }

    /**
     * Unlike most handlers, this one both returns the JSON and passes it to the callback, so a
     * caller without a callback still gets the data. If a put throws, the fields added before it
     * are still delivered.
     */
    @JsInterface({"getUserInfo"})
    public JSONObject getUserInfo(JSONObject data, CallbackFunction call) {
        JSONObject result = new JSONObject();
        try {
            result.put(PARAM_PHONE, LoginFacade.getPhone());
            result.put(PARAM_TOKEN, LoginFacade.getToken());
            result.put(PARAM_UUID, SecurityUtil.getUUID());
            result.put(PARAM_SUUID, SecurityUtil.getSUUID());
            result.put(PARAM_SUSIGN, SecurityUtil.getSUSIGN());//susig
            // ticket carries the same login token as token, so pages reading either key get the
            // same value.
            result.put(PARAM_TICKET, LoginFacade.getToken());//ticket
            result.put("sso_ticket", LoginFacade.getSSOToken());
            result.put(PARAM_UID, LoginFacade.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != call) {
            call.onCallBack(result);
        }
        return result;
    }

    /**
     * Nothing is returned, so the result reaches the page only through the callback. A null
     * callback means the collected data is dropped.
     */
    @JsInterface({"getSystemInfo"})
    public void getSystemInfo(JSONObject data, CallbackFunction call) {
        JSONObject result = new JSONObject();
        try {
            result.put(PARAM_APP_VERSION, SystemUtil.getVersionName(mContext));
            result.put(PARAM_VCODE, SystemUtil.getVersionCode());
            // Both device-id keys get the same value, so a page reading either spelling gets the
            // id.
            result.put(PARAM_DEVICE_ID, SecurityUtil.getDeviceId());
            result.put(PARAM_DEVICE_ID_NEW, SecurityUtil.getDeviceId());
            result.put(PARAM_MODEL, SystemUtil.getModel());
            result.put(PARAM_OS, Build.VERSION.RELEASE);
            result.put(PARAM_IMEI, SystemUtil.getIMEI());
            result.put(PARAM_SUUID, SecurityUtil.getSUUID());

            // appKey is a fixed literal and is not read from the device or the build.
            result.put(PARAM_APP_KEY, "CFWorkBench");
            result.put(PARAM_NET_TYPE, SystemUtil.getNetworkType());
            result.put(PARAM_CARRIER, SystemUtil.getServiceProvider(mContext));
            result.put(PARAM_DEVICE_NAME, Build.DEVICE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != call) {
            call.onCallBack(result);
        }

    }

    /**
     * Both arguments are ignored and the callback is never called. The handler only shows a toast
     * and logs the user out, passing true to logout.
     */
    @JsInterface({"callNativeLogin"})
    public void callNativeLogin(JSONObject data, CallbackFunction call) {
        AlertUtil.toast(mContext, R.string.login_need_tips);
        LoginFacade.logout(true);
    }

    /**
     * Same body as callNativeLogin. The callback is not called here either, even under the
     * requestLogin name.
     */
    @JsInterface({"requestLogin", "callNativeLoginWithCallback"})
    public void callNativeLoginWithCallback(JSONObject data, CallbackFunction call) {
        AlertUtil.toast(mContext, R.string.login_need_tips);
        LoginFacade.logout(true);
    }

    /**
     * Returns the JSON and also passes it to the callback. Every key is always present: with no
     * known fix, lng and lat are empty strings, and city_id comes from LocationStore whether or
     * not there is a fix.
     */
    @JsInterface({"getLocationInfo"})
    public JSONObject getLocationInfo(JSONObject data, CallbackFunction call) {
        JSONObject result = new JSONObject();
        try {
            DIDILocation location = LocationController.getInstance().getLastKnownLocation();
            String lng = "", lat = "", city_id = "", area = "";
            if (location != null) {
                // Appending "" turns the double into its decimal string, e.g. a longitude of 116.3
                // becomes "116.3".
                lng = location.getLongitude() + "";
                lat = location.getLatitude() + "";
            }
            city_id = LocationStore.getCityId() + "";

            // area is always sent as an empty string.
            area = "";

            result.put(P_LNG, lng);
            result.put(P_LAT, lat);
            result.put(P_CITY_ID, city_id);
            result.put(P_AREA, area);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (call != null) {
            call.onCallBack(result);
        }
        return result;
    }

    /**
     * Accepts either a plain string or an object. For an object, title is used, and navi_title
     * only when title is missing or empty, e.g. {"title":"","navi_title":"Orders"} sets "Orders".
     * Any other argument type sets an empty title. A non-null callback always gets an empty
     * object.
     */
    @JsInterface({"setTitle", "updateNaviTitle"})
    public void setUpdateWebTitle(Object object, CallbackFunction function) {
        String title = "";
        if (object instanceof String) {
            title = (String) object;
        } else if (object instanceof JSONObject) {
            JSONObject data = (JSONObject) object;
            title = data.optString("title");
            if (TextUtils.isEmpty(title)) {
                title = data.optString("navi_title");
            }
        }

        getHybridContainer().getTitleBar().setTitle(title);
        if (function != null) {
            function.onCallBack(new JSONObject());
        }
    }

    /**
     * 右上角按钮
     * <p>
     * type -- 0为TextView,1为ImageView
     * show -- 是否显示
     * btnName -- 文字按钮上显示的文字
     * btnImg -- 图片按钮上显示的ImageURL
     * jsCallback -- js回调的js名称
     */
    @JsInterface({"showNavRight", "cornerBtnControl", "addCornerButton"})
    public void showNavRight(JSONObject data, CallbackFunction function) {
        // A missing type gives 0, a text button. A missing show gives false, so a request without
        // show hides the right side.
        int type = data.optInt("type", 0);
        boolean show = data.optBoolean("show");
        String callback = data.optString("jsCallback");

        CommonTitleBar titleBar = getHybridContainer().getTitleBar();

        // 隐藏时直接返回,不回调
        if (!show) {
            // The hide path returns before the callback at the end, so a hide request through this
            // method gets no reply.
            titleBar.removeAllRightViews();
            return;
        } else {
            switch (type) {
                case 0:
                    String btnName = data.optString("btnName");
                    // An empty btnName leaves the current right views untouched, but the callback
                    // below still runs.
                    if (!TextUtils.isEmpty(btnName)) {
                        // Clearing first ensures only the newly added button is shown on the
                        // right.
                        titleBar.removeAllRightViews();
                        titleBar.addRightTextButton(btnName, R.id.web_common_title_bar_right_tv)
                                .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click runs the page's named function with no arguments, e.g.
                                // jsCallback "onShare" loads javascript:onShare();. The name is
                                // captured when the button is made.
                                mFusionWebView.loadUrl("javascript:" + callback + "();");
                            }
                        });
                    }
                    break;
                case 1:
                    String btnImage = data.optString("btnImg");
                    // An empty btnImg is handled like an empty btnName: nothing changes on the
                    // bar.
                    if (!TextUtils.isEmpty(btnImage)) {
                        titleBar.removeAllRightViews();
                        titleBar.addRightImageButton(btnImage, R.id.web_common_title_bar_right_img)
                                .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mFusionWebView.loadUrl("javascript:" + callback + "();");
                            }
                        });
                    }
                    break;

                // Any type other than 0 or 1 clears the right side and still calls back.
                default:
                    titleBar.removeAllRightViews();
                    break;
            }

        }

        // Reached after every show request, whether or not a button was added.
        if (function != null) {
            function.onCallBack(new JSONObject());
        }

    }

    /**
     * 隐藏NavRight
     */
    @JsInterface({"hideNavRight"})
    public void hideNavRight(JSONObject data, CallbackFunction function) {
        // Unlike the hide path of showNavRight, this one replies to the callback.
        getHybridContainer().getTitleBar().removeAllRightViews();

        if (function != null) {
            function.onCallBack(new JSONObject());
        }
    }

    /**
     * 显示原生titlebar
     */
    @JsInterface({"showNativeBar"})
    public void showTitleBar(JSONObject data, CallbackFunction function) {
        // Neither title-bar toggle calls the callback.
        getHybridContainer().getTitleBar().showTitleView(true);
    }

    /**
     * 隐藏原生titlebar
     */
    @JsInterface({"hideNativeBar"})
    public void hideTitleBar(JSONObject data, CallbackFunction function) {
        getHybridContainer().getTitleBar().showTitleView(false);
    }

    @JsInterface({"openPage"})
    public void openPage(JSONObject data, CallbackFunction function) {
        // A missing url becomes "" and is still handed to the router.
        String url = data.optString("url", "");
        DRouter.build(url).start(mContext);
        if (function != null) {
            function.onCallBack(new JSONObject());
        }
    }

    /**
     * The order here matters. finish sets the activity result and finishes the activity.
     * Activity.finish only schedules the close, so the callback and the local broadcast after it
     * still run. "web_activity_close" goes only to receivers in this app process.
     */
    @JsInterface({"closePage", "web_page_close", "page_close"})
    public void closeContainerActivity(JSONObject data, CallbackFunction function) {
        finish(data, function);

        if (function != null) {
            function.onCallBack(new JSONObject());
        }

        Intent intent = new Intent("web_activity_close");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void finish(JSONObject data, CallbackFunction function) {
        if(data != null){
            // With no resultCode the result is 0, which equals Activity.RESULT_CANCELED.
            int result = data.optInt("resultCode", 0);//默认为0
            Intent intent = new Intent();
            // The whole request JSON, resultCode included, goes back to the caller as a string
            // extra named "data".
            intent.putExtra("data", data.toString());
            // With null data no result is set and the activity just finishes.
            mContext.setResult(result, intent);
        }

        mContext.finish();
    }

    @JsInterface({"refreshPage", "page_refresh"})
    public void refreshPage(JSONObject data, CallbackFunction function) {
        // The callback runs even when there is no web view to reload.
        if (mFusionWebView != null) {
            mFusionWebView.reload();
        }

        if (function != null) {
            function.onCallBack(new JSONObject());
        }
    }

    /**
     * 保存H5传来的url、结果url及回调
     */
    @JsInterface({"callBack"})
    public void seamIdentifyH5Callback(JSONObject data, CallbackFunction call) {
        // The request's url field is stored as the model's type, together with the callback. The
        // callback is kept for later in the shared model and is not called here.
        String type = data.optString("url");
        SeamIdentifyH5tModel model = SeamIdentifyH5tModel.getModel();
        model.setInfo(type, call);
        model.setResultUrl(data.optString("resultUrl"));
    }

    /**
     * 选择图片并按指定宽高、质量处理后回传给H5
     *
     * @param data
     */
    @JsInterface({"resizeImage"})
    public void resizeImage(JSONObject data, final CallbackFunction callback) {
        Logger.easylog("FuncResizeImage", "execute: " + data);

        if (null != data) {
            // Missing width, height or quality become 0 and are passed to the helper as they are.
            int width = data.optInt("width");
            int height = data.optInt("height");
            int quality = data.optInt("quality");

            // A new helper replaces any earlier one, so later activity results go only to the
            // newest request.
            mImageHelper = new ImageHelper(mContext);
            mImageHelper.handleImageChoose(width, height, quality, new ImageHelper.IImg2StrListener() {
                @Override
                public void onResult(final String result) {
                    Logger.easylog("FuncResizeImage", "onResult: " + result);

                    // An empty result skips the JavaScript call but still calls back with an empty
                    // object. The image string reaches the page only through resultBackFromJava.
                    if (!TextUtils.isEmpty(result)) {
                        // The result is placed inside single quotes as the argument of
                        // resultBackFromJava.
                        String call = "javascript:resultBackFromJava('" + result + "')";
                        mFusionWebView.loadUrl(call);
                    }

                    if (callback != null) {
                        callback.onCallBack(new JSONObject());
                    }
                }
            });
        }
    }

    /**
     * Passes an activity result to the helper from the most recent resizeImage call. Before any
     * resize, it does nothing.
     */
    public void handleChooseImageResult(int requestDode, int resultCode, Intent intent) {
        if (null != mImageHelper) {
            mImageHelper.handleActivityResult(requestDode, resultCode, intent);
        }
    }

    @JsInterface({"setH5Cache"})
    public void setH5Cache(JSONObject data, CallbackFunction callbackFunction) {
        // With null data nothing is stored and the callback is not called.
        if (data != null) {
            try {
                // getString throws when key or value is missing. The exception is caught, nothing
                // is saved, and the callback below still runs.
                String key = data.getString("key");
                String ret = data.getString("value");
                DefaultPreferences.getInstance().putString(key, ret);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            callbackFunction.onCallBack(new JSONObject());

        }
    }

    /**
     * Returns the stored string under "datas". An unknown key gives "[]". Null data or a missing
     * key gives an empty object, which is still passed to the callback.
     */
    @JsInterface({"getH5Cache"})
    public void getH5Cache(JSONObject data, CallbackFunction callbackFunction) {
        JSONObject jsObjectGet = new JSONObject();
        if (null != data) {
            try {
                String key = data.getString("key");
                jsObjectGet.put("datas", DefaultPreferences.getInstance().getString(key, "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callbackFunction.onCallBack(jsObjectGet);
    }

    /**
     * Clears data in order: cookies are removed and synced, the web view cache is dropped (true
     * includes its disk files), two WebView database files are deleted, and finally localStorage
     * is cleared by running a script in the current page, which affects only that page's origin.
     */
    @JsInterface({"clearCache"})
    public void clearCache(JSONObject data, CallbackFunction callbackFunction) {

        // createInstance must come first, because CookieSyncManager.getInstance throws if no
        // instance has been created.
        CookieSyncManager.createInstance(mContext);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // 清除所有缓存
        mFusionWebView.clearCache(true);

        mContext.deleteDatabase("WebView.db");
        mContext.deleteDatabase("WebViewCache.db");
        mFusionWebView.loadUrl("javascript:window.localStorage.clear()");


        JSONObject result = new JSONObject();
        try {
            // clear_result is always "0". It is not derived from any of the steps above.
            result.put("clear_result", "0");
        } catch (JSONException e) {

        }

        if (callbackFunction != null) {
            callbackFunction.onCallBack(result);
        }
    }

    /**
     * Cityid and Productid are sent as strings. Minsys is added only when it is non-empty. Any
     * exception is caught, so the fields put before the failure are still sent.
     */
    @JsInterface({"getHydraData"})
    public void getHydraData(JSONObject data, CallbackFunction callback) {
        JSONObject result = new JSONObject();

        try {
            HydraStore hs = HydraStore.getInstance();
            String minsys = hs.getMinSys();//最小标识
            int productId = hs.getSelectBiz();
            result.put("Cityid", String.valueOf(hs.getCityId())); // 城市id
            result.put("Productid", String.valueOf(productId));//product id
            if (!TextUtils.isEmpty(minsys)) {
                result.put("Minsys", minsys);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.onCallBack(result);
    }

    /**
     * 拍照/拍照上传
     */
    @JsInterface({"photograph", "chooseImage"})
    public void photograph(JSONObject data, final CallbackFunction callback) {
        Intent intent = new Intent(mContext, PicUploadActivity.class);
        // width and height are passed as strings from optString, so missing values arrive as "".
        intent.putExtra("width", data.optString("width"));
        intent.putExtra("height", data.optString("height"));
        intent.putExtra("cut", data.optBoolean("cut"));
        String type = data.optString("type");
        String quality = data.optString("quality");

        // 将H5的type转换为PicUploadActivity使用的取值
        if ("photograph".equals(type)) {
            type = "camera";
        } else if ("album".equals(type)) {
            type = "photo";
        } else if ("choice".equals(type)) {
            type = "";
        }

        intent.putExtra("type", type);
        intent.putExtra("quality", quality);

        // Result handlers are set through static setters on PicUploadActivity before it starts,
        // because the intent carries only plain extras.
        PicUploadActivity.setImageUploadCallback(new ImageUploadCallback() {
            public void onSuccess(String base64) {
                JSONObject result = new JSONObject();
                try {
                    result.put("photograph_result", 0);
                    result.put("image", base64);
                    callback.onCallBack(result);
                } catch (JSONException e) {
                    Log.d("FuncPhotograph", e.toString());
                }
            }
        });

        // photograph_result codes used below: 0 for success, 1 for failure, 2 for cancel and -1
        // for a permission failure. Image and type are empty except on success.
        PicUploadActivity.setImageCallback(new ImageCallback() {
            @Override
            public void onSuccess(String base64) {
                JSONObject result = new JSONObject();
                try {
                    result.put("photograph_result", 0);
                    result.put("image", base64);
                    callback.onCallBack(result);
                } catch (JSONException e) {
                    Log.d("FuncPhotograph", e.toString());
                }
            }

            @Override
            public void onSuccess(String base64, String imgType) {
                JSONObject result = new JSONObject();
                try {
                    result.put("photograph_result", 0);
                    result.put("image", base64);
                    result.put("type", imgType);
                    callback.onCallBack(result);
                } catch (JSONException e) {
                    Log.d("FuncPhotograph", e.toString());
                }
            }

            @Override
            public void onFail() {
                JSONObject result = new JSONObject();
                try {
                    result.put("photograph_result", 1);
                    result.put("image", "");
                    result.put("type", "");
                    callback.onCallBack(result);
                } catch (JSONException e) {
                    Log.d("FuncPhotograph", e.toString());
                }
            }

            @Override
            public void onCancel() {
                JSONObject result = new JSONObject();
                try {
                    result.put("photograph_result", 2);
                    result.put("image", "");
                    result.put("type", "");
                    callback.onCallBack(result);
                } catch (JSONException e) {
                    Log.d("FuncPhotograph", e.toString());
                }
            }

            @Override
            public void onPermissionFail() {
                JSONObject result = new JSONObject();
                try {
                    result.put("photograph_result", -1);
                    result.put("image", "");
                    result.put("type", "");
                    callback.onCallBack(result);
                } catch (JSONException e) {
                    Log.d("FuncPhotograph", e.toString());
                }
            }
        });

        // Started with startActivity and not for a result, so outcomes reach the page only through
        // the handlers set above.
        mContext.startActivity(intent);

    }

    /**
     * 调起扫描界面
     *
     * @param callbackFunction
     */
    @JsInterface({"launchScan"})
    public void launchScan(JSONObject data, final CallbackFunction callbackFunction) {
        // Each request gets a new ScanKitModule built from the activity.
        new ScanKitModule(mContext).launchScan(data, callbackFunction);
    }

    /**
     * 启动导航
     *
     * @param data
     * @param callbackFunction
     */
    @JsInterface({"launchNav"})
    public void launchNav(Object data, final CallbackFunction callbackFunction) {
        // Uses the NavModule registered on this web view. If there is none, the request is dropped
        // and no callback is made.
        NavModule navModule = (NavModule) mFusionWebView.getExportModuleInstance(NavModule.class);
        if (navModule != null) {
            navModule.launchNav(data, callbackFunction);
        }
    }

    @JsInterface({"setBackPressListener"})
    public void setBackPressListener(JSONObject data, final CallbackFunction callbackFunction) {
        // A missing listen gives false.
        boolean listen = data.optBoolean("listen");

        // Same as launchNav: without a registered WebTitleModule nothing happens and no callback
        // is made.
        WebTitleModule webTitleModule = (WebTitleModule) mFusionWebView.getExportModuleInstance(WebTitleModule.class);

        if (webTitleModule != null) {
            webTitleModule.interceptBackKey(listen, callbackFunction);
        }
    }

}
