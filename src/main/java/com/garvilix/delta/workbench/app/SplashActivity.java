/*
 * Runs the launch screen: after a short delay, or at once when asked, it checks that four
 * permissions are granted and then sends the user to login or straight to the home page. A
 * logged-in user goes to goMainPage. Otherwise goLogin opens the login flow, and goMainPage runs
 * after a successful login. For the internal app, goMainPage first exchanges the SSO token behind
 * a loading view, then opens WBHomeActivity and finishes the splash. Location starts from onStart
 * and again after the permission check. A permission result with code 15 resumes the same path.
 */
package com.garvilix.delta.workbench.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.didi.onehybrid.FusionEngine;
import com.didi.sdk.util.UiThreadHandler;
import com.garvilix.delta.workbench.BaseApplication;
import com.garvilix.delta.workbench.Constant;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.ServiceConfig;
import com.garvilix.delta.workbench.base.BaseActivity;
import com.garvilix.delta.workbench.base.ContentView;
import com.garvilix.delta.workbench.location.LocationController;
import com.garvilix.delta.workbench.login.LoginCallback;
import com.garvilix.delta.workbench.login.LoginFacade;
import com.garvilix.delta.workbench.service.ForegroundLauncher;
import com.garvilix.delta.workbench.util.AppUtil;
import com.garvilix.delta.workbench.util.UIUtil;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    /**
     * 启动页展示时间
     */
    private static final int SPLASH_SHOW_TIME = 800;
    /**
     * 启动页是否需要显示
     */
    public static final String PARAM_SHOW_SPLASH = "p_splash";

    /**
     * Kept in a field so that onDestroy can remove this exact instance from UiThreadHandler.
     */
    private Runnable mEnterRunnable = () -> enterApp();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        UIUtil.hideNavigationBar(this);
        super.onCreate(savedInstanceState);
        //点击Logo进入开发配置
        findViewById(R.id.img_start_logo).setOnClickListener(v -> go2DevConfig());
        // The extra defaults to true, so a launch without it waits SPLASH_SHOW_TIME (800 ms)
        // before enterApp. Passing false enters at once.
        if (getIntent().getBooleanExtra(PARAM_SHOW_SPLASH, true)) {
            UiThreadHandler.postDelayed(mEnterRunnable, SPLASH_SHOW_TIME);
        } else {
            enterApp();
        }
        FusionEngine.mainActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location starts here only when the permissions are already granted. Otherwise it waits
        // for afterPermissionCheck.
        if (checkPermission()) {
            startLocate();
        }
    }

    private void goLogin() {
        //获取登录页
        LoginFacade.login(this, new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                goMainPage();
            }

            // A failed login does nothing, so the user stays on the splash.
            @Override
            public void onLoginFailed() {
            }
        });
    }

    /**
     * Called from enterApp when the permissions are present, or from the code-15 result once all
     * are granted. startLocate may run here a second time in the same launch, because onStart can
     * already have started it.
     */
    private void afterPermissionCheck() {

        if (LoginFacade.isLoginNow()) {
            //已经登陆， 换取新票据
            goMainPage();
        } else {
            //登录
            goLogin();
        }
        startLocate();
    }

    /**
     * The result of this check decides whether enterApp continues and whether onStart starts
     * location.
     */
    private boolean checkPermission() {
        return AppUtil.checkGrantPermissions(this, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void enterApp() {
        //前往首页前检查下权限
        if (checkPermission()) {
            afterPermissionCheck();
        } else {
            // Nothing more happens here. The launch continues only when onRequestPermissionsResult
            // receives code 15 with every permission granted.
            mLogger.debug("---- permission lack");
        }
    }

    private void startLocate() {
        LocationController.getInstance().startLocate(LocationController.INTERVAL_DEFAULT);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // The loop stops at the first denied entry. For results [GRANTED, DENIED, DENIED], it
            // picks permissions[1] for the message and asks again. An empty results array does
            // nothing.
            case 15:
                if (grantResults.length > 0) {
                    boolean allowAllPermission = true;
                    String lackPermission = null;
                    for (int i = 0, len = grantResults.length; i < len; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allowAllPermission = false;
                            lackPermission = permissions[i];
                            break;
                        }
                    }

                    if (allowAllPermission) {
                        afterPermissionCheck();
                    } else {
                        super.askForPermission(getPermissionLackMessage(lackPermission));
                    }
                }
                break;
            default:
                // Other request codes are left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    public boolean isShowWaterMark() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels a pending enterApp if the activity is destroyed before the 800 ms delay has
        // passed.
        if (mEnterRunnable != null) {
            UiThreadHandler.removeCallbacks(mEnterRunnable);
        }
        hideLoading();
        LoginFacade.removeListeners();
    }

    /**
     * CLEAR_TOP brings the home page to the top. finish() removes the splash, so pressing back on
     * the home page does not return here.
     */
    private void enterHome() {
        Intent intent = new Intent(SplashActivity.this, WBHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (ServiceConfig.isForegroundService()) {
            ForegroundLauncher.startForeground(BaseApplication.getAppContext());
        }
        finish();
    }

    /**
     * Only internal builds exchange the ticket. The home page opens only on onSuccess. On failure
     * the loading view is hidden and the user stays on the splash. Other builds go straight home.
     */
    private void goMainPage() {
        if (Constant.isInternalApp()) {
            showLoading();
            LoginFacade.exchangeTicket(LoginFacade.getSSOToken(), false, new LoginFacade.OnExchangeTicketListener() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    enterHome();
                }

                @Override
                public void onFailed() {
                    hideLoading();
                }
            });
        } else {
            enterHome();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the splash without a login leaves the app through onBackPressed, for
        // example after the login page is left.
        if (!LoginFacade.isLoginNow()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back on the splash also calls CFWBApplication.exit, not just this activity's default
        // back handling.
        CFWBApplication.exit();
    }
}
