/*
 * Native bridge module whose JSMethod methods are callable from Weex pages. initEntrance parses
 * share buttons from a JSON string into mShareList, and shareSlideUp later shows that list in a
 * share sheet, so initEntrance must run first or the sheet is skipped without a word. Other
 * methods return login and location data to the page, open URLs through DRouter, and hand
 * navigation to NavModule. Results go back to the page as fastjson objects through a JSCallback.
 */
package com.garvilix.delta.workbench.thanos;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

import com.didi.drouter.api.DRouter;
import com.didi.one.login.LoginFacade;
import com.didi.onehybrid.container.FusionWebView;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onekeyshare.callback.ICallback;
import com.didi.onekeyshare.entity.SharePlatform;
import com.didi.thanos.weex.extend.module.BridgeModule;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.garvilix.delta.workbench.app.ActivityLifecycleManager;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.storage.LocationStore;
import com.garvilix.delta.workbench.webview.module.NavModule;
import com.garvilix.delta.workbench.webview.tool.WebViewToolDialog;
import com.garvilix.delta.workbench.webview.tool.WebViewToolModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThanosBridge extends BridgeModule {

    /**
     * Share entries built by initEntrance and read by shareSlideUp. The field is null before the
     * first parse and after a parse failure, and it is an empty list when the params held no
     * buttons.
     */
    private List<WebViewToolModel> mShareList;

    @JSMethod
    @Override
    public void initEntrance(String params, final JSCallback callback) {
        try {
            JSONObject object = new JSONObject(params);
            JSONArray buttons = object.optJSONArray("buttons");
            // The list is reset before the null check, so a call without a buttons array drops any
            // earlier entries and leaves an empty list.
            mShareList = new ArrayList<>();
            if (buttons == null) {
                return;
            }

            for (int index = 0, count = buttons.length(); index < count; index++) {
                JSONObject buttonObj = buttons.optJSONObject(index);
                if (buttonObj == null) {
                    continue;
                }

                String type = buttonObj.optString("type", "");
                // Entries that are not objects are skipped, as are buttons whose type yields no
                // share model, so only recognised types reach the sheet.
                WebViewToolModel h5ShareModel = WebViewToolModel.getH5ShareModel(type);
                if (h5ShareModel == null) {
                    continue;
                }
                h5ShareModel.type = type;
                // Display fields missing from the button default to empty strings.
                h5ShareModel.name = buttonObj.optString("name", "");
                h5ShareModel.icon = buttonObj.optString("icon", "");
                h5ShareModel.redirect_url = buttonObj.optString("redirect_url", "");
                JSONObject data = buttonObj.optJSONObject("data");
                OneKeyShareModel oneKeyShareModel = h5ShareModel.onkKeyShareModel;
                if (data != null) {
                    // Each share field prefers its share_ key and falls back to a plain key when
                    // the first is empty: {"url":"a"} yields share_url "a". sms_message falls back
                    // to content, just as share_content does.
                    String share_url = TextUtils.isEmpty(data.optString("share_url", ""))
                            ? data.optString("url", "") : data.optString("share_url", "");
                    String share_icon_url = TextUtils.isEmpty(data.optString("share_icon_url", ""))
                            ? data.optString("icon", "") : data.optString("share_icon_url", "");
                    String share_img_url = TextUtils.isEmpty(data.optString("share_img_url", ""))
                            ? data.optString("img", "") : data.optString("share_img_url", "");
                    String share_title = TextUtils.isEmpty(data.optString("share_title", ""))
                            ? data.optString("title", "") : data.optString("share_title", "");
                    String share_content = TextUtils.isEmpty(data.optString("share_content", ""))
                            ? data.optString("content", "") : data.optString("share_content", "");
                    String sms_message = TextUtils.isEmpty(data.optString("sms_message", ""))
                            ? data.optString("content", "") : data.optString("sms_message", "");
                    // optString without a default returns an empty string when type or image is
                    // absent.
                    String dataType = data.optString("type");
                    String image = data.optString("image");
                    JSONObject extObj = data.optJSONObject("ext");
                    // extra stays null unless data has an ext object; when it does, extra always
                    // holds both appId and path, empty if either is absent.
                    HashMap<String, String> extra = null;
                    if (extObj != null) {
                        extra = new HashMap<>();
                        String appId = extObj.optString("appId");
                        String path = extObj.optString("path");
                        extra.put("appId", appId);
                        extra.put("path", path);
                    }

                    // For type "image" the icon URL is replaced by the image field. Otherwise
                    // image takes share_img_url, which is used below only when the icon URL is
                    // empty.
                    if (!TextUtils.isEmpty(dataType) && "image".equals(dataType)) {
                        share_icon_url = image;
                    } else {
                        image = share_img_url;
                    }

                    // Share fields are written only if the model already carries a
                    // OneKeyShareModel; otherwise the button is still added, but with no share
                    // content.
                    if (oneKeyShareModel != null) {
                        oneKeyShareModel.url = share_url;
                        oneKeyShareModel.imgUrl = TextUtils.isEmpty(share_icon_url) ? image : share_icon_url;
                        oneKeyShareModel.title = share_title;
                        oneKeyShareModel.content = share_content;
                        h5ShareModel.onkKeyShareModel = oneKeyShareModel;
                        oneKeyShareModel.smsMessage = sms_message;
                        oneKeyShareModel.type = dataType;
                        oneKeyShareModel.extra = extra;
                    }

                }
                // Buttons with no data object are still added, carrying only their display fields.
                mShareList.add(h5ShareModel);
            }
        } catch (Exception e) {
            // Any parse error drops every entry and reports status "1" to the page, the same code
            // used for a failed share.
            Log.e("ThanosBridge", "initEntrance: invalid params", e);
            mShareList = null;
            setShareResult("1", callback);
        }
    }

    @JSMethod
    @Override
    public void shareSlideUp(final JSCallback callback) {
        // When no entries are stored or the context is not a FragmentActivity, nothing is shown
        // and the callback is never invoked.
        final WebViewToolDialog webViewToolDialog = new WebViewToolDialog();
        // 已经保存了分享所需信息
        if (mShareList != null && !mShareList.isEmpty() && getContext() instanceof FragmentActivity) {
            // Completion sends status "0" and an error sends "1". Cancel and refresh send nothing,
            // so the page gets no answer when the user dismisses the sheet.
            webViewToolDialog.showShareFragment((FragmentActivity) getContext(), mShareList, new ICallback.IH5ShareCallback() {
                @Override
                public void onComplete(SharePlatform sharePlatform) {
                    // 分享成功主动通知JS
                    setShareResult("0", callback);
                }

                @Override
                public void onError(SharePlatform sharePlatform) {
                    // 分享失败主动通知JS
                    setShareResult("1", callback);
                }

                @Override
                public void onCancel(SharePlatform sharePlatform) {

                }

                @Override
                public void onRefresh() {

                }
            });

        }
    }

    /**
     * Sends {"status": code} and keeps the callback alive, so one callback can report several
     * share outcomes in turn. A null callback is ignored.
     */
    private void setShareResult(String code, JSCallback callback) {

        if (callback == null) {
            return;
        }

        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("status", code);

        callback.invokeAndKeepAlive(param);

    }


    @JSMethod
    @Override
    public void getUserInfo(JSCallback callback) {
        // Phone, uid and the login token, sent under the key ticket, go back in a single invoke.
        // The callback must be non-null here.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", LoginFacade.getPhone());
        map.put("ticket", LoginFacade.getToken());
        map.put("uid", LoginFacade.getUid());

        callback.invoke(new com.alibaba.fastjson.JSONObject(map));
    }

    @JSMethod
    @Override
    public void getLocationInfo(JSCallback callback) {
        DIDILocation myLocation = LocationController.getInstance().getLastKnownLocation();

        // With no last known location, lat and lng are sent as 0.0, while city_id still comes from
        // LocationStore. area is always null.
        Map<String, Object> map = new HashMap<>();
        map.put("lat", myLocation != null ? myLocation.getLatitude() : 0.0);
        map.put("lng", myLocation != null ? myLocation.getLongitude() : 0.0);
        map.put("city_id", LocationStore.getCityId());
        map.put("area", null);

        callback.invokeAndKeepAlive(new com.alibaba.fastjson.JSONObject(map));
    }

    @JSMethod
    @Override
    public void openWebViewURL(String url, JSCallback callback) {
        // openWebViewURL and openURL behave the same way: both route the url through DRouter and
        // never call the callback.
        openWebView(url);
    }

    @JSMethod
    @Override
    public void openURL(String url, JSCallback callback) {
        openWebView(url);
    }

    @JSMethod
    @Override
    public void launchNav(String url, final JSCallback callback) {
        // the same map apps and answer as an H5 page's NavModule
        final Activity activity = (Activity) getContext();
        // The cast above needs getContext() to be an Activity. The container gives NavModule that
        // activity and a null web view. NavModule's answer arrives as args[0], which is turned
        // into a string and parsed as a JSON object before it reaches the page. A null callback is
        // passed on as null.
        new NavModule(new HybridableContainer() {
            @Override
            public FusionWebView getWebView() {
                return null;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        }).launchNav(url, callback == null ? null
                : args -> callback.invoke(com.alibaba.fastjson.JSON.parseObject(String.valueOf(args[0]))));
    }

    private void openWebView(String url) {
        // Starts the route from the current foreground activity, with FLAG_ACTIVITY_NEW_TASK
        // placed in the field_start_activity_flags extra.
        DRouter.build(url)
                .putExtra("field_start_activity_flags", Intent.FLAG_ACTIVITY_NEW_TASK)
                .start(ActivityLifecycleManager.getInstance().getCurrentActivity());
    }
}
