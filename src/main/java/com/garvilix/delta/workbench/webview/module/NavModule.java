/*
 * Lets the web page open a map app to navigate to a destination given as JSON with toLat, toLng
 * and toName. launchNav first has initData collect the installed map apps that can handle the
 * request, then initView chooses a path. With no candidate it answers failure, with one it
 * launches that app directly, and with several it opens a bottom chooser. The chooser's click
 * handler stores the picked app in a field, and the dismiss handler later reports that field, so
 * the two listeners share state for the popup's lifetime. Every reply goes through answerCallback.
 */
package com.garvilix.delta.workbench.webview.module;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.container.HybridableContainer;
import com.didi.onehybrid.jsbridge.CallbackFunction;
import com.didi.onehybrid.jsbridge.JsInterface;
import com.didi.onekeyshare.util.Utils;
import com.didi.sdk.log.Logger;
import com.didi.sdk.view.SingleChoicePopup;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.biz.navigation.NavigationModel;
import com.garvilix.delta.workbench.view.BottomSingleChoicePopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * description : 前往目的地
 */
public class NavModule extends BaseHybridModule {
    /**
     * Package names are matched against the resolved handler and checked for installation, and
     * each maps to one NavigationModel subclass.
     */
    private static final String PACKAGE_NAME_GAODE = "com.autonavi.minimap";
    private static final String PACKAGE_NAME_BAIDU = "com.baidu.BaiduMap";
    /**
     * Candidate apps for the current request, rebuilt by each initData call; picker rows follow
     * this order, so a clicked position indexes straight into it.
     */
    private List<NavigationModel> mData;
    private Activity mActivity;
    /**
     * Stays null until a row is clicked; the dismiss listener reports it, so null becomes success
     * false.
     */
    private NavigationModel mSelectItem;

    public NavModule(HybridableContainer container) {
        super(container);
        mActivity = container.getActivity();
    }

    @JsInterface("launchNav")
    public void launchNav(Object param, CallbackFunction callback) {
        // Returns without touching the callback, so the page gets no reply in this case.
        if (param == null || mActivity == null) {
            return;
        }

        // a chooser closed without a choice answers no success, whatever an earlier one chose
        mSelectItem = null;
        try {
            // initData must run first, because initView reads the mData it fills.
            initData(param.toString());
            initView(param.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData(String param) {
        try {
            // The list is created before parsing, so malformed JSON leaves it empty and initView
            // answers success false instead of reading the previous request's list.
            mData = new ArrayList<>();
            JSONObject obj = new JSONObject(param);

            // For toLat 39.9, toLng 116.4 and toName Home this gives geo:39.9,116.4?q=Home; absent
            // keys become empty strings.
            String uriString = String.format(
                    "geo:%s,%s?q=%s", obj.optString("toLat"),
                    obj.optString("toLng"), obj.optString("toName"));
            Uri uri = Uri.parse(uriString);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addCategory(Intent.CATEGORY_DEFAULT);

            PackageManager pm = mActivity.getPackageManager();
            List<ResolveInfo> lists = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
            // With exactly one resolving handler, only that app is offered, and only if it is one
            // of the two known packages. Zero or several handlers fall through to the installation
            // checks below, which can add both.
            if (lists != null && lists.size() == 1) {
                String packageName = lists.get(0).activityInfo.packageName;
                if (PACKAGE_NAME_GAODE.equals(packageName)) {
                    mData.add(new NavigationModel.GaodeNavigation());
                } else if (PACKAGE_NAME_BAIDU.equals(packageName)) {
                    mData.add(new NavigationModel.BaiduNavigation());
                }
            } else {
                if (Utils.isAppInstalled(mActivity.getBaseContext(), PACKAGE_NAME_GAODE)) {
                    mData.add(new NavigationModel.GaodeNavigation());
                }

                if (Utils.isAppInstalled(mActivity.getBaseContext(), PACKAGE_NAME_BAIDU)) {
                    mData.add(new NavigationModel.BaiduNavigation());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(final String param, final CallbackFunction callback) {
        // No candidates, including after a parse failure, answers success false at once.
        if (mData == null || mData.size() == 0) {
            answerCallback(callback, null);
            return;
        }

        //只安装一款地图应用，直接调用
        if (mData.size() == 1) {
            // With one candidate the chooser is skipped; that app launches and success is reported
            // with it.
            mData.get(0).onSelect(mActivity, param);
            answerCallback(callback, mData.get(0));
            return;
        }

        //自定义选择弹层
        List<SingleChoicePopup.SingleChoiceItem> items = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            SingleChoicePopup.SingleChoiceItem choiceItem =
                    new SingleChoicePopup.SingleChoiceItem();
            choiceItem.mItemName = mActivity.getString(mData.get(i).getTextID());
            items.add(choiceItem);
        }

        BottomSingleChoicePopup picker = new BottomSingleChoicePopup();
        picker.setContentAdapter(new SingleChoicePopup.SingleChoiceAdapter(mActivity, items));
        picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is recorded before onSelect, so the dismiss reply still names the app
                // even if onSelect throws.
                if (param != null && mData != null && mData.get(position) != null) {
                    try {
                        mSelectItem = mData.get(position);
                        if (mSelectItem != null) {
                            mSelectItem.onSelect(mActivity, param);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        picker.setTitle(mActivity.getString(R.string.navigation_select_title));

        // Every dismissal answers the callback; a close with no click sends success false.
        picker.setOnDismissListener(new BottomSingleChoicePopup.IOnDismissListener() {
            @Override
            public void onDismiss() {
                answerCallback(callback, mSelectItem);
            }
        });

        // The chooser appears only for a FragmentActivity host, because it is shown through the
        // support fragment manager.
        if (mActivity != null && mActivity instanceof FragmentActivity) {
            picker.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "navigation");
        }
    }

    /**
     * Replies are {success:false}, or {success:true, type, mapName}, where mapName is the app's
     * label from its text resource.
     */
    private void answerCallback(CallbackFunction callback, NavigationModel item) {
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (item == null) {
                json.put("success", false);
            } else {
                json.put("success", true);
                json.put("type", item.getMapType());
                if (mActivity != null) {
                    json.put("mapName", mActivity.getString(item.getTextID()));
                }
            }
            callback.onCallBack(json);

            Logger.d("answer:" + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
