/*
 * Hosts the app's main page and picks its content from the stored home URL. It uses a Thanos page
 * when the URL is empty or accepted by ThanosBridge, and a web page otherwise. A local broadcast
 * can store a new URL and remote JS. That change applies the next time this activity is created,
 * and onRestart closes the default page once a URL exists. Back presses and activity results go to
 * the selected fragment first. Back falls through to the application's main-page delegate. New
 * intents and window focus send notifications to the TaskScheduler.
 */
package com.garvilix.delta.workbench.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.didi.commoninterfacelib.statuslightning.StatusBarLightingCompat;
import com.didi.thanos.weex.ThanosBridge;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.app.home.MainThanosFragment;
import com.garvilix.delta.workbench.app.home.MainWebFragment;
import com.garvilix.delta.workbench.base.BaseActivity;
import com.garvilix.delta.workbench.base.BaseFragment;
import com.garvilix.delta.workbench.base.ContentView;
import com.garvilix.delta.workbench.base.HomeActivity;
import com.garvilix.delta.workbench.common.task.TaskScheduler;
import com.garvilix.delta.workbench.storage.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;

@HomeActivity
@ContentView(R.layout.activity_main)
public class WBHomeActivity extends BaseActivity {

    /**
     * Action name for the local broadcast. Its "data" extra carries a JSON object.
     */
    private static final String ACTION_HOME_URL = "ACTION_HOME_URL";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && ACTION_HOME_URL.equals(intent.getAction())) {
                // The receiver only writes preferences and does not rebuild the page on screen.
                // Keys missing from the JSON are stored as empty strings. On malformed JSON the
                // stack trace is printed and neither value is changed.
                String data = intent.getStringExtra("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.optString("url", "");
                    String remoteJs = jsonObject.optString("remote_js", "");

                    GlobalPreferences.getInstance().setHomeUrl(url);
                    GlobalPreferences.getInstance().setRemoteJs(remoteJs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = GlobalPreferences.getInstance().getHomeUrl();
        BaseFragment fragment = null;
        int color;
        // There are three cases. An empty URL gives a Thanos fragment with no arguments, the
        // built-in default. A URL that checkValid accepts gives a Thanos fragment with url and
        // remote_js. Any other URL goes into MainWebFragment as web_view_url. Each branch also
        // sets a different status bar color.
        if (TextUtils.isEmpty(url) || ThanosBridge.checkValid(url)) {
            fragment = new MainThanosFragment();
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("remote_js", GlobalPreferences.getInstance().getRemoteJs());
                fragment.setArguments(bundle);
            }
            color = 0xFF4167CF;
        } else {
            fragment = new MainWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("web_view_url", url);
            fragment.setArguments(bundle);
            color = 0xFFFFFFFF;
        }
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commitAllowingStateLoss();
        // Recording the selection lets onBackPressed, onActivityResult and onRestart reach this
        // fragment.
        setSelectedFragment(fragment);
        StatusBarLightingCompat.setStatusBarBgLightning(this, true, color);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HOME_URL);
        // The receiver is registered here and unregistered in onDestroy. Both use the same field
        // instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first. If there is no fragment, or it returns false, the
        // application's main-page delegate handles it.
        if (getSelectedFragment() == null || !getSelectedFragment().onBackPressed()) {
            //交给主页代理处理返回
            CFWBApplication app = (CFWBApplication) BaseApplication.getAppContext();
            app.getMainPageDelegate().onBackPressed();
        }
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    public boolean isShowWaterMark() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //执行任务
        TaskScheduler.getDefault().notify(8);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Runs on every focus gain, not only the first one.
            TaskScheduler.getDefault().notify(4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a page's image choice (started on this activity) goes back to the page
        if (getSelectedFragment() != null) {
            getSelectedFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This closes only the default Thanos page, the one created without arguments because no
        // URL was stored, and only once a home URL has been saved. An example is when a broadcast
        // stored a URL while the user was away.
        if (getSelectedFragment() instanceof MainThanosFragment
                && getSelectedFragment().getArguments() == null
                && !TextUtils.isEmpty(GlobalPreferences.getInstance().getHomeUrl())) {
            //已设置首页地址时关闭当前页
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
