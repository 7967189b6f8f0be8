/*
 * Base activity that builds its whole view tree in code. A RelativeLayout root holds an optional
 * title bar, the layout named by a @ContentView annotation, a small environment text at the top
 * right and a shadow under the title bar. Subclasses turn parts on or off by overriding
 * isShowTitleBar, showNaviBarShadow and enableDataBinding, which onCreate reads. It also keeps the
 * fragment chosen through setSelectedFragment so back presses reach it first, owns one reusable
 * loading dialog, counts title taps to open ServerSwitchActivity, and offers permission texts and
 * settings dialogs.
 */
package com.garvilix.delta.workbench.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.palette.graphics.Palette;

import com.didi.commoninterfacelib.statuslightning.StatusBarLightingCompat;
import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.didi.sdk.view.dialog.ProgressDialogFragment;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.devmode.ServerSwitchActivity;
import com.garvilix.delta.workbench.net.ApiUrlFactory;
import com.garvilix.delta.workbench.util.AlertUtil;
import com.garvilix.delta.workbench.util.AppUtil;
import com.garvilix.delta.workbench.util.DeviceUtil;
import com.garvilix.delta.workbench.util.UIUtil;
import com.garvilix.delta.workbench.view.NaviShadowView;
import com.garvilix.delta.workbench.view.TitleBarView;
import com.garvilix.delta.workbench.widget.BaseDialog;

public class BaseActivity extends FragmentActivity implements BackHandledInterface {

    protected Logger mLogger = LoggerFactory.getLogger(getClass());
    /**
     * Set from BaseFragment.onStart, so it holds the most recently started fragment.
     */
    private BaseFragment mBackHandedFragment;
    // 当前activity的容器
    private RelativeLayout rootView;
    // 标题栏
    private TitleBarView mTitleBarView;
    // 常见界面
    protected View contentView;
    // databinding
    protected ViewDataBinding binding;
    // 环境调试文字
    private TextView debugInfo;
    // loading 框
    private ProgressDialogFragment mLoadingDialog = new ProgressDialogFragment();

    /**
     * Time of the previous title tap in milliseconds, used to decide whether the next tap
     * continues a streak.
     */
    private long mLastClickTime;
    /**
     * Length of the current tap streak; back to zero once the dev screen opens.
     */
    private int mClickCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态栏背景设置
        StatusBarLightingCompat.setStatusBarBgLightning(this, true);
        // 根容器
        rootView = new RelativeLayout(this);

        // isShowTitleBar is asked again below and in getTitleBar, so an override should return the
        // same value each time. Otherwise BELOW rules could point at a title bar that was never
        // added, or getTitleBar could return null.
        if (isShowTitleBar()) {
            mTitleBarView = new TitleBarView(this);
            mTitleBarView.setLeftBackListener(view -> {
                onBackPressed();
            });
            mTitleBarView.setId(R.id.activity_common_title_bar);
            // Tapping the title text feeds the hidden tap counter in go2DevConfig.
            mTitleBarView.findViewById(R.id.title_bar_middle_tv).setOnClickListener(v -> {
                go2DevConfig();
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.title_bar_height));

            rootView.addView(mTitleBarView, params);
        }

        // Without the annotation no content is added, and contentView and binding stay null.
        // binding also stays null unless enableDataBinding returns true.
        ContentView annotation = UIUtil.getContentView(getClass());
        if (annotation != null) {
            contentView = View.inflate(this, annotation.value(), null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (isShowTitleBar()) {
                params.addRule(RelativeLayout.BELOW, R.id.activity_common_title_bar);
            }
            rootView.addView(contentView, params);
            if (enableDataBinding()) {
                this.binding = DataBindingUtil.bind(contentView);
            }
        }

        // 环境信息(在最顶部)
        addDebugInfoView(rootView);

        // The debug text and the shadow are added after the content, so RelativeLayout draws them
        // over it. The shadow sits just below the title bar and overlaps the top of the content.
        if (isShowTitleBar() && showNaviBarShadow()) {
            // =========== 导航栏阴影
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , getResources().getDimensionPixelSize(R.dimen.shadow_elevation));
            params2.addRule(RelativeLayout.BELOW, R.id.activity_common_title_bar);

            NaviShadowView naviShadowView = new NaviShadowView(this);
            rootView.addView(naviShadowView, params2);
        }

        setContentView(rootView);
    }

    protected boolean enableDataBinding() {
        return false;
    }

    public TitleBarView getTitleBar() {
        // Throws rather than returning null when the subclass hides the title bar.
        if (!isShowTitleBar()) {
            throw new NullPointerException("TitleBar is null, please enable isShowTitleBar() first");
        }
        return mTitleBarView;
    }

    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * Returns null in server mode 1, which hides the text. Otherwise it returns the API domain as
     * a string, so a null domain would show as "null".
     */
    private String getServerDebugInfo() {
        // 服务模式为1时不显示环境信息
        if (EnvSet.getInstance().getServerMode() == 1) {
            return null;
        }
        return "" + ApiUrlFactory.getApiDomain();
    }

    /**
     * 导航栏阴影显示
     */
    protected boolean showNaviBarShadow() {
        return true;
    }

    public boolean isShowWaterMark() {
        return false;
    }

    /**
     * A tap within 1000 ms of the previous one extends the streak, and a slower tap restarts it at
     * 1; a zero count always starts a new streak. From the 4th tap a toast shows the remaining
     * count (3, 2, 1, then 0 on the 7th). The 7th tap resets the count to 0 and opens
     * ServerSwitchActivity. For example, seven taps 300 ms apart open it, but a 1.5 s pause after
     * the 5th restarts at 1.
     */
    protected void go2DevConfig() {

        long clickTime = System.currentTimeMillis();
        if (mClickCount == 0) {
            mClickCount = 1;
        } else if ((clickTime - mLastClickTime) < 1000) {
            ++mClickCount;
        } else {
            mClickCount = 1;
        }

        mLastClickTime = clickTime;

        if (mClickCount >= 4) {
            AlertUtil.toast(this, "还有" + (7 - mClickCount) + "次进入工程模式");
        }

        if (mClickCount >= 7) {

            mClickCount = 0;
            Intent intent = new Intent(this, ServerSwitchActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Every call updates the text and the cancelable flag, but the dialog is shown only if it is
     * not already added, so repeated calls reuse one instance. An empty or null tip falls back to
     * default_loading_txt.
     */
    public void showLoading(boolean cancelable, String tip) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialogFragment();
        }
        mLoadingDialog.setContent(TextUtils.isEmpty(tip) ? getString(R.string.default_loading_txt) : tip,
                cancelable);
        if (!mLoadingDialog.isAdded()) {
            mLoadingDialog.show(getSupportFragmentManager(), "loading");
        }
    }

    public void showLoading() {
        showLoading(false, null);
    }

    public void showLoading(@StringRes int tip) {
        showLoading(false, getString(tip));
    }

    public void showLoading(String tip) {
        showLoading(false, tip);
    }

    public void hideLoading() {
        if (mLoadingDialog != null) {
            // dismissAllowingStateLoss lets this run after state has been saved, as it does from
            // onDestroy.
            mLoadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        mBackHandedFragment = selectedFragment;
    }

    protected BaseFragment getSelectedFragment() {
        return mBackHandedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment consumes the press by returning true. Otherwise the fragment back
        // stack is popped, or the activity finishes when the stack is empty.
        if (mBackHandedFragment == null
                || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Full-width 10 sp text with right gravity and 2 dp top and right margins; its text is set in
     * onResume.
     */
    private void addDebugInfoView(ViewGroup content) {
        RelativeLayout.LayoutParams params
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = UIUtil.dpToPx(2);
        params.rightMargin = UIUtil.dpToPx(2);

        debugInfo = new TextView(this);
        debugInfo.setGravity(Gravity.RIGHT);
        debugInfo.setTextSize(10);
        debugInfo.setTextColor(ContextCompat.getColor(this, R.color.dark_secondary));
        content.addView(debugInfo, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so a change of server mode or API domain appears when the
        // activity returns to the front.
        setDebugInfo();
    }

    private void setDebugInfo() {
        String debugText = getServerDebugInfo();
        if (TextUtils.isEmpty(debugText)) {
            debugInfo.setVisibility(View.GONE);
        } else {
            debugInfo.setText(debugText);
            debugInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Coarse and fine location share one text, as do the two Bluetooth permissions; any other
     * permission gives null.
     */
    protected String getPermissionLackMessage(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return getString(R.string.permission_location);
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return getString(R.string.permission_storage);
            case Manifest.permission.READ_PHONE_STATE:
                return getString(R.string.permission_phone);
            case Manifest.permission.BLUETOOTH:
            case Manifest.permission.BLUETOOTH_ADMIN:
                return getString(R.string.permission_bluetooth);
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return getString(R.string.permission_install_package);
            default:
                return null;
        }
    }

    protected void askForPermission(String permission) {
        AppUtil.askForPermission(this, permission);
    }

    /**
     * Cancel only closes the dialog; the positive button dismisses it and opens the GPS settings
     * through DeviceUtil.
     */
    public void showOpenGpsDialog() {
        BaseDialog tipsDialog = new BaseDialog(this);
        tipsDialog.setDialogTitle(R.string.location_disable);
        tipsDialog.setMessage(getString(R.string.permission_location_tips, getString(R.string.app_product_name)));
        tipsDialog.setNegativeButton(getString(R.string.cancel), null);
        tipsDialog.setPositiveButton(getString(R.string.go_app_settings), view -> {
            tipsDialog.dismiss();
            DeviceUtil.goGpsSetting(BaseActivity.this);
        });
        tipsDialog.show(false);
    }

    /**
     * 显示开通通知
     */
    public void showEnableNotificationDialog() {
        // Same dialog as showOpenGpsDialog, but the positive button leads to the notification
        // settings.
        BaseDialog tipsDialog = new BaseDialog(this);
        tipsDialog.setDialogTitle(R.string.notification_disable);
        tipsDialog.setMessage(getString(R.string.permission_notification_tips, getString(R.string.app_product_name)));
        tipsDialog.setNegativeButton(getString(R.string.cancel), null);
        tipsDialog.setPositiveButton(getString(R.string.go_app_settings), view -> {
            tipsDialog.dismiss();
            DeviceUtil.goEnableNotification(BaseActivity.this);
        });
        tipsDialog.show(false);
    }

    @Deprecated
    protected void updateStatusBar(@ColorInt int defaultColor) {
        // Posted to the decor view, so the screen is captured later on the UI thread and not
        // during this call.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // 将当前界面绘制为位图
                final Bitmap bitmap = UIUtil.loadBitmapFromViewBySystem(BaseActivity.this);
                // Colors are generated asynchronously, so the bitmap is recycled only in the
                // callback, after generation has read it.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(@Nullable Palette palette) {
                        //通过这个palette实例，就可以调用它的getXxx()系列方法, 去获得预设的 颜色
                        //Vibrant 充满活力 之意
                        //其它还有：DarkVibrant、LightVibrant、Muted、DarkMuted、LightMuted
                        int vibrantColor = palette.getLightVibrantColor(defaultColor);
                        // getLightVibrantColor returns defaultColor when no light vibrant swatch
                        // is found; the chosen ARGB value is logged in hex.
                        Log.d("CFWB", "0x" + Integer.toHexString(vibrantColor).toUpperCase());
                        StatusBarLightingCompat.setStatusBarBgLightning(BaseActivity.this, true, vibrantColor);
                        bitmap.recycle();
                    }
                });
            }
        });
    }
}
