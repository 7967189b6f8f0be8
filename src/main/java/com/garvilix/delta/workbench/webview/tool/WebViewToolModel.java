package com.garvilix.delta.workbench.webview.tool;

import com.didi.onekeyshare.entity.SharePlatform;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

/**
 * One share entry offered to a page: its type, label, icon and what it shares.
 */
public class WebViewToolModel {

    public String type;
    public String name;
    public String icon;
    public String redirect_url;
    public OneKeyShareModel onkKeyShareModel;

    /**
     * The entry of a share type pages name ("wechat", "timeline", "qq", "sms", "system"); null for
     * other types.
     */
    public static WebViewToolModel getH5ShareModel(String type) {
        SharePlatform platform = SharePlatform.fromType(type);
        if (platform == null) {
            return null;
        }
        WebViewToolModel model = new WebViewToolModel();
        model.type = type;
        model.onkKeyShareModel = new OneKeyShareModel(platform);
        return model;
    }
}
