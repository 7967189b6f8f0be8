/*
 * Static entry point for a login SDK: it forwards session, token and listener calls to the
 * LoginStore singleton and network settings to LoginAPI, and opens the login and change-phone
 * screens by explicit component name. The session data itself lives in LoginStore. This class
 * keeps only a lock used by fetchToken and a loop interval for temporary tokens. init passes one
 * Context to LoginStore, SystemUtil, SecurityUtil and LoginAPI. The change-phone flow shows a
 * progress dialog, then runs a server check with the stored phone and token. Depending on the
 * reply, it opens the change-phone screen, shows the server's message in an alert, or shows a
 * generic error toast.
 */
package com.didi.one.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.model.PostCheckChangePhoneNumber;
import com.didi.one.login.model.ResponseCheckChangePhoneNumber;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.model.UserInfo;
import com.didi.one.login.net.DevModeListener;
import com.didi.one.login.net.LoginAPI;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.store.FurtherAuthListener;
import com.didi.one.login.store.KDTokenCallback;
import com.didi.one.login.store.LoginFinishListener;
import com.didi.one.login.store.LoginListeners;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.utils.SecurityUtil;
import com.didi.sdk.net.rpc.RpcCallback;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.view.dialog.AlertController;
import com.didi.sdk.view.dialog.AlertDialogFragment;
import com.didi.sdk.view.dialog.ProgressDialogFragment;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LoginFacade {

    private static final String TAG = "LoginFacade";
    private static final String LOGIN_ACTIVITY = "com.didi.one.login.LoginActivity";
    /**
     * Class name of the card-style login screen that every go2LoginActivity variant targets. It is
     * resolved inside the package name the caller supplies, so that package must contain this
     * class.
     */
    private static final String CARD_LOGIN = "com.didi.one.login.card.view.activity.CardLoginActivity";
    /**
     * Full-page login screen started by go2LoginActivityForGuide, in the package the caller
     * passes.
     */
    private static final String FULL_PAGE_LOGIN_ACTIVITY_FOR_GUIDE = "com.didi.one.login.fullpage.FullPageLoginActivity";
    /**
     * Full-page driver login screen, always resolved in the calling context's own package.
     */
    private static final String FULL_PAGE_LOGIN_ACTIVITY_FOR_DRIVER = "com.didi.one.login.fullpagedriver.FullPage4DriverLoginActivity";
    /**
     * Serializes the read-token, check, log-out, register-listener and launch sequence in
     * fetchToken, so one caller's loginOut cannot interleave with another caller's token read.
     */
    private static final Object lock = new Object();
    /**
     * Change-phone screen, resolved in the host activity's own package by both go2PhoneNumber
     * overloads.
     */
    private final static String CHANGE_PHONENUMBER_ACTIVITY = "com.didi.one.login.phonenumber.ChangePhoneNumberActivity";
    /**
     * 检测当前是否已经登陆
     *
     * @return 有Token时为true
     */
    public static boolean isLoginNow() {
        // Only emptiness is tested here, with no expiry check: a null or empty token means logged
        // out, and any non-empty string counts as logged in.
        if (TextUtils.isEmpty(LoginStore.getToken())) {
            return false;
        } else {
            return true;
        }
    }

    public static void init(Context context) {
        // The same context is passed to four components in turn; LoginStore receives it through a
        // static setter rather than through its singleton instance.
        LoginStore.setContext(context);
        SystemUtil.init(context);
        SecurityUtil.init(context);
        LoginAPI.init(context);
    }

    /**
     * 设置SDK中的角色和产品线
     */
    public static void setRoleAndSource(int role, int source) {
        // Both values are stored on the LoginStore singleton, replacing whatever was set before.
        LoginStore.getInstance().setRole(role);
        LoginStore.getInstance().setSource(source);
    }

    /**
     * 设置originId
     */
    public static void setOriginId(String originId) {
        // Stored on the LoginStore singleton alongside role and source.
        LoginStore.getInstance().setOriginId(originId);
    }

    /**
     * 设置为测试模式
     */
    public static void setDebugMode() {

        LoginAPI.setDebugMode();
    }

    public static void setDevModeListener(DevModeListener listener) {
        LoginAPI.setDevModeListener(listener);
    }

    /**
     * 登出
     */
    public static void loginOut() {
        Log.d(TAG, "[loginOut]");
        printStack();
        // Session clearing is left to LoginStore; this class holds no session state of its own to
        // reset.
        LoginStore.getInstance().loginOut();
    }


    /**
     * 登出
     */
    public static void loginOutBySideBar() {
        // Logs the same tag and makes the same LoginStore call as loginOut, so the two exits
        // cannot be told apart in the log.
        Log.d(TAG, "[loginOut]");
        printStack();
        LoginStore.getInstance().loginOut();

    }

    /**
     * 清空登录信息
     */
    public static void loginOutWithClear() {
        Log.d(TAG, "[loginOutWithClear]");
        printStack();
        // Delegates to a separate LoginStore method from the one loginOut uses.
        LoginStore.getInstance().loginOutWithClear();
    }

    /***
     * 登录进入测试请求方式
     */
    public static void workWithTestAPI() {
        Log.d(TAG, "[workWithTestAPI]");
        printStack();
        // Switches LoginAPI to its test request mode; the switch is not reversed anywhere in this
        // class.
        LoginAPI.runTest();
    }


    /**
     * 从卡片中恢复登录信息
     */
    public static void recoverLoginInfo(Context context) {
        Log.d(TAG, "[recoverLoginInfo]");
        // The context is passed straight to LoginStore for the recovery.
        LoginStore.getInstance().recoverLoginInfo(context);
    }

    /**
     * 登录回调
     */
    public static void onLoginCallback() {
        Log.d(TAG, "[onLoginCallback]");
        // Hands the login callback straight to the LoginStore singleton.
        LoginStore.getInstance().onLoginCallback();

    }

    public static void setBaseKDUrl(String baseKDUrl) {
        // The base and test KD URLs are set independently; kdRunTest and kdRunStatble choose which
        // one LoginAPI uses.
        LoginAPI.setBaseKDURL(baseKDUrl);
    }

    public static void setTestKDUrl(String testKDUrl) {
        LoginAPI.setTestKDURL(testKDUrl);
    }

    public static void kdRunTest() {
        LoginAPI.kdRunTest();
    }

    /**
     * Unlike its siblings this is an instance method, so callers need a LoginFacade instance to
     * reach it.
     */
    public void kdRunStatble() {
        LoginAPI.kdRunStable();
    }

    /**
     * 打开登录页
     *
     * @param packageName 登录页所在的包名
     * @param args        可选,传给登录页的参数
     */
    public static void go2LoginActivity(@NonNull Context context, @NonNull String packageName, Bundle args) {
        Log.d(TAG, "[go2LoginActivity]");
        printStack();
        Intent intent = new Intent();
        // The screen is addressed by explicit component, so it must be declared in the given
        // package, not only in this library.
        intent.setComponent(new ComponentName(packageName, CARD_LOGIN));
        if (args != null) {
            intent.putExtras(args);
        }
        // Starting an activity from a non-Activity context, such as an application or service
        // context, requires FLAG_ACTIVITY_NEW_TASK; an Activity context keeps the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Activity variant of the change-phone flow. A blocking progress dialog is shown first and is
     * dismissed in both callbacks. The screen opens only if the server answers with errno 0.
     */
    public static void go2PhoneNumberActivity(final FragmentActivity activity, final int requestCode
            , final Bundle bundle) {

        if (activity == null) {
            return;
        }
        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setContent("正在验证...", false);
        progressDialogFragment.show(activity.getSupportFragmentManager(), "changePhoneNumber");
        PostCheckChangePhoneNumber postCheckChangePhoneNumber = new PostCheckChangePhoneNumber();
        // The check sends the stored phone as cell and the current login token as ticket.
        postCheckChangePhoneNumber.cell = LoginStore.getPhone();
        postCheckChangePhoneNumber.ticket = LoginStore.getToken();

        LoginStore.getInstance().checkhangePhoneNumber(postCheckChangePhoneNumber,
                new RpcCallback<ResponseCheckChangePhoneNumber>() {

                    @Override
                    public void onFailure(Object o, Throwable throwable) {
                        // dismissAllowingStateLoss avoids the exception a plain dismiss would
                        // throw if the callback arrives after the activity saved its state.
                        progressDialogFragment.dismissAllowingStateLoss();
                        ToastHelper.showShortError(activity
                                , "好像出问题了，请稍后再试。");
                    }

                    @Override
                    public void onSuccess(Object o, ResponseCheckChangePhoneNumber responseCheckChangePhoneNumber) {
                        progressDialogFragment.dismissAllowingStateLoss();
                        // A null response is handled like a network failure, with the same generic
                        // error toast.
                        if (responseCheckChangePhoneNumber != null) {
                            if (responseCheckChangePhoneNumber.errno == 0) {
                                go2PhoneNumber(activity, requestCode, bundle);
                            } else {
                                // Showing a dialog fragment after state is saved throws
                                // IllegalStateException, so the server's error text is silently
                                // dropped when the activity is finishing or already saved.
                                if (!activity.isFinishing() && !activity.getSupportFragmentManager().isStateSaved()) {
                                    showAlertDialog(activity, responseCheckChangePhoneNumber.error);
                                }
                            }
                        } else {
                            ToastHelper.showShortError(activity
                                    , "好像出问题了，请稍后再试。");
                        }
                    }
                });
    }

    /**
     * Fragment variant of the same flow. The dialog goes to the fragment's own fragment manager,
     * and every UI step is guarded by isAdded, because the reply can arrive after the fragment has
     * been detached and getActivity would then return null.
     */
    public static void go2PhoneNumberActivity(final Fragment activity, final int requestCode
            , final Bundle bundle) {

        if (activity == null) {
            return;
        }
        final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.setContent("正在验证...", false);
        progressDialogFragment.show(activity.getFragmentManager(), "changePhoneNumber");
        PostCheckChangePhoneNumber postCheckChangePhoneNumber = new PostCheckChangePhoneNumber();
        postCheckChangePhoneNumber.cell = LoginStore.getPhone();
        postCheckChangePhoneNumber.ticket = LoginStore.getToken();

        LoginStore.getInstance().checkhangePhoneNumber(postCheckChangePhoneNumber,
                new RpcCallback<ResponseCheckChangePhoneNumber>() {

                    @Override
                    public void onFailure(Object o, Throwable throwable) {
                        if (activity.isAdded()) {
                            progressDialogFragment.dismiss();
                            ToastHelper.showShortError(activity.getActivity()
                                    , "好像出问题了，请稍后再试。");
                        }
                    }

                    @Override
                    public void onSuccess(Object o, ResponseCheckChangePhoneNumber responseCheckChangePhoneNumber) {
                        // Only the dismiss is guarded here; handling of the reply continues either
                        // way. The success branch relies on go2PhoneNumber's own isAdded check.
                        if (activity.isAdded()) {
                            progressDialogFragment.dismiss();
                        }
                        if (responseCheckChangePhoneNumber != null) {
                            if (responseCheckChangePhoneNumber.errno == 0) {
                                go2PhoneNumber(activity, requestCode, bundle);
                            } else {
                                if (activity.isAdded()){
                                    showAlertDialog(activity.getActivity(), responseCheckChangePhoneNumber.error);
                                }
                            }
                        } else {
                            if (activity.isAdded()){
                                ToastHelper.showShortError(activity.getActivity()
                                    , "好像出问题了，请稍后再试。");
                            }
                        }
                    }
                });
    }

    /**
     * Shows a cancelable info alert with a single confirm button that just closes it, attached
     * under a null tag.
     */
    private static void showAlertDialog(FragmentActivity activity, String msg) {
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setIcon(AlertController.IconType.INFO);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment alert, View which) {
                if (alert != null) {
                    alert.dismiss();
                }
            }
        });
        AlertDialogFragment alertDialogFragment = builder.create();
        alertDialogFragment.show(activity.getSupportFragmentManager(),null);
    }

    private static void go2PhoneNumber(FragmentActivity activity, int requestCode
            , final Bundle bundle) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // The change-phone screen is looked up in the host application's own package, not in a
        // caller-supplied one.
        intent.setComponent(new ComponentName(activity.getPackageName(), CHANGE_PHONENUMBER_ACTIVITY));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    private static void go2PhoneNumber(Fragment fragment, int requestCode
            , final Bundle bundle) {
        // the fragment may have been detached while the check was running
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(fragment.getActivity().getPackageName(), CHANGE_PHONENUMBER_ACTIVITY));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started through the fragment, so the result reaches the fragment's onActivityResult
        // rather than only the host activity's.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Forces a fresh login: the stored session is cleared through loginOut before the card login
     * screen opens.
     */
    public static void go2LoginActivityByForce(@NonNull Context context, @NonNull String packageName
            , Bundle args) {
        Log.d(TAG, "[go2LoginActivityByForce]");
        printStack();
        loginOut();
        go2LoginActivity(context, packageName, args);
    }

    public static void go2LoginActivityWithFlags(@NonNull Context context, int flags, @NonNull String packageName
            , Bundle args) {
        Log.d(TAG, "[go2LoginActivityWithFlags]");
        printStack();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, CARD_LOGIN));
        // setFlags replaces all flags on the intent. FLAG_ACTIVITY_NEW_TASK is added afterwards
        // with addFlags, so it survives when the context is not an Activity.
        intent.setFlags(flags);
        if (args != null) {
            intent.putExtras(args);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void go2LoginActivityForResult(@NonNull Activity activity, int requestCode, @NonNull String packageName
            , Bundle args) {
        Log.d(TAG, "[go2LoginActivityForResult]");
        printStack();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, CARD_LOGIN));
        if (args != null) {
            intent.putExtras(args);
        }
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The result is delivered to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void go2LoginActivityForResult(@NonNull Fragment fragment, int requestCode, @NonNull String packageName
            , Bundle args) {
        Log.d(TAG, "[go2LoginActivityForResult]");
        printStack();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, CARD_LOGIN));
        if (args != null) {
            intent.putExtras(args);
        }
        // No NEW_TASK flag is added; the fragment's host activity provides the task, and the
        // result is routed back to the fragment.
        fragment.startActivityForResult(intent, requestCode);
    }


    //全屏登录页
    public static void go2LoginActivityForGuide(@NonNull Context context, @NonNull String packageName, Bundle args) {
         // Same launch rules as go2LoginActivity, but it targets the full-page guide screen.
         Log.d(TAG, "[go2LoginActivityForGuide]");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, FULL_PAGE_LOGIN_ACTIVITY_FOR_GUIDE));
        if (args != null) {
            intent.putExtras(args);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //全屏司机登录页
    public static void go2LoginActivityForDriver(@NonNull Context context, DriverLoginParam param) {
        Log.d(TAG, "[go2LoginActivityForDriver]");
        Intent intent = new Intent();
        // The package is taken from the context, so this screen must live in the calling
        // application.
        intent.setComponent(new ComponentName(context.getPackageName(), FULL_PAGE_LOGIN_ACTIVITY_FOR_DRIVER));
        Bundle args = new Bundle();
        // With a null param the empty Bundle is never attached, and the screen starts with no
        // extras. Otherwise the param travels as a Serializable under key_driver_login_param.
        if (param != null) {
            args.putSerializable("key_driver_login_param", param);
            intent.putExtras(args);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 获取KDToken
     */
    public static void fetchKDToken(@NonNull Context context, String phone, String countryCode) {
        Log.d(TAG, "[fetchKDToken]");
        printStack();
        // The last two arguments of the store call are passed as null.
        LoginStore.getInstance().fetchKDToken(context, phone, countryCode, null, null);
    }

    /**
     * Login监听
     */
    public static void addLoginListener(LoginListeners.LoginListener loginListener) {
        // Listeners are kept by LoginStore; each add below has a matching remove taking the same
        // listener type.
        LoginStore.getInstance().addLoginListener(loginListener);
    }

    public static void removeLoginListener(LoginListeners.LoginListener loginListener) {
        LoginStore.getInstance().removeLoginListener(loginListener);
    }

    /**
     * UserInfo监听
     */
    public static void addUserInfoListener(LoginListeners.UserInfoListener userInfoListener) {
        LoginStore.getInstance().addUserInfoListener(userInfoListener);
    }

    public static void removeUserInfoListener(LoginListeners.UserInfoListener userInfoListener) {
        LoginStore.getInstance().removeUserInfoListener(userInfoListener);
    }


    /**
     * Token监听
     */
    public static void addTokenListener(LoginListeners.TokenListener tokenListener) {
        LoginStore.getInstance().addTokenListener(tokenListener);
    }

    public static void removeTokenListener(LoginListeners.TokenListener tokenListener) {
        LoginStore.getInstance().removeTokenListener(tokenListener);
    }


    /**
     * TmpToken监听
     */
    public static void addTmpTokenListener(LoginListeners.TmpTokenListener tmpTokenListener) {
        LoginStore.getInstance().addTmpTokenListener(tmpTokenListener);
    }

    public static void removeTmpTokenListener(LoginListeners.TmpTokenListener tmpTokenListener) {
        LoginStore.getInstance().removeTmpTokenListener(tmpTokenListener);
    }

    /**
     * KDTokenListener 监听
     */
    public static void addKDTokenListener(LoginListeners.KDTokenListener kdTokenListener) {
        LoginStore.getInstance().addKDTokenListener(kdTokenListener);
    }

    public static void removeKDTokenListener(LoginListeners.KDTokenListener kdTokenListener) {
        LoginStore.getInstance().removeKDTokenListener(kdTokenListener);
    }

    /**
     * 进一步认证监听
     */
    public static void setFurtherAuthListener(FurtherAuthListener furtherAuthListener) {
        // Delegates to a setter rather than an add, unlike the listener methods above.
        LoginStore.getInstance().setFurtherAuthListener(furtherAuthListener);
    }

    /**
     * Login结束回调
     */
    public static void setLoginFinishListener(LoginFinishListener loginFinishListener) {
        LoginStore.getInstance().setLoginFinishListener(loginFinishListener);
    }

    /**
     * 获取手机号码
     */
    @Nullable
    public static String getPhone() {
        return LoginStore.getPhone();
    }

    public static String getPhoneCountryCode(){
        String countryCode = LoginStore.getCountryCode();
        // Falls back to +86 when no code is stored. For example, a null or empty stored value
        // returns +86, and a stored +1 is returned unchanged.
        return TextUtils.isEmpty(countryCode) ? "+86" : countryCode;
    }

    /**
     * 设置手机号码,国家代码固定为+86
     */
    @Nullable
    public static void setPhone(String phone) {
        // The phone and the fixed +86 code are written to LoginStore and then mirrored into
        // PhoneUtils with ECountryCode.CHINA, so both stores agree.
        LoginStore.setPhone(phone);
        LoginStore.setCountryCode("+86");

        PhoneUtils.savePhone(phone);
        PhoneUtils.setECountryCode(ECountryCode.CHINA);
    }


    /**
     * 同步获取Token,如果返回值为空则需要去登录
     */
    @Nullable
    public static String fetchToken(Context context, LoginListeners.TokenListener listener) {
        // Returns null with no side effects when either argument is null. No listener is
        // registered and no login screen opens.
        if (context == null || listener == null) {
            return null;
        }
        synchronized (lock) {
            String token = getToken();
            // An empty token, or one that isTokenExpired reports as expired, starts a relogin.
            if (TextUtils.isEmpty(token) || isTokenExpired()) {
                // Order matters here: the old session is cleared, then the listener is registered,
                // then the login screen opens in the app's own package. The method returns null,
                // so the caller must wait on the listener for the new token.
                loginOut();
                addTokenListener(listener);
                go2LoginActivity(context, context.getPackageName(), null);
                return null;
            } else {
                return token;
            }
        }
    }

    /**
     * 拉取用户信息,登录后有效
     */
    public static void fetchUserInfo(ResponseListener<UserInfo> userInfoListener) {
        // When logged out this does nothing, and the listener is never called.
        if (isLoginNow()) {
            LoginStore.fetchUserInfo(userInfoListener);
        }
    }

    /**
     * Default interval for temporary-token fetching in milliseconds: 60*60*1000 = 3,600,000, one
     * hour.
     */
    static long baseLoopTime=60*60*1000;//默认为1小时
    /**
     * @param loopTime 单位为毫秒
     *                   此方法用于定时拉取tmptoken
     */
    public static void setTmpTokenLoopTime(long loopTime){
        // Stored as given with no range check, so zero or negative values are kept as they are.
        baseLoopTime = loopTime;
    }
    /**
     * 定时拉取tmptoken
     */
    public static void fetchTmpTokenInCycle(Context context) {
        // Starting the fetch cycle is delegated entirely to LoginStore.
        LoginStore.fetchTmpTokenInCycles(context);
    }
    /**
     * 同步获取Token
     */
    @Nullable
    public static String getToken() {
        return LoginStore.getToken();
    }

    /**
     * 同步获取Uid
     */
    @Nullable
    public static String getUid() {
        return LoginStore.getUid();
    }


    /**
     * 同步获取PID
     */
    @Nullable
    public static String getPid() {
        return LoginStore.getPid();
    }

    /**
     * 同步获取用户信息,如果为空则需要直接异步获取
     */
    @Nullable
    public static UserInfo getUserInfo() {
        // May be null until user info has been fetched, in which case fetchUserInfo must be
        // called.
        return LoginStore.getUserInfo();
    }

    /**
     * 获取临时的Token
     */
    @Nullable
    public static String getTmpToken() {



        return LoginStore.getTmpToken();
    }

    /**
     * 设置用户信息
     */
    public static void setUserInfo(UserInfo userInfo) {
        LoginStore.setUserInfo(userInfo);
    }

    /**
     * 获取KDToken
     */
    @Nullable
    public static String getKDToken() {
        return LoginStore.getKDToken();
    }

    @Deprecated
    @Nullable
    public static void getKDToken(KDTokenCallback<ResponseInfo> callback) {
        // Deprecated callback form that delegates to LoginStore's asynchronous KD token fetch.
        LoginStore.getKDToken(callback);
    }
    /**
     * 获取KD的pid
     */
    @Nullable
    public static String getKDPid() {
        return LoginStore.getKDPid();
    }

    /**
     * 获取恢复登录的状态
     */
    public static String getRecoveryStatus() {
        // Read straight from LoginStore, and cleared only through clearRecoveyStatus.
        return LoginStore.getRecoveryStatus();
    }

    /**
     * 清除登录恢复状态
     */
    public static void clearRecoveyStatus() {
        LoginStore.clearRecoveryStatus();
    }

    /**
     * 主动刷新Token
     */
    public static void refreshToken(Context context, ResponseListener<ResponseInfo> responseListener) {
        // Skipped when no token is stored, and the listener then hears nothing. Otherwise the
        // current token is passed to LoginStore for the refresh.
        if (isLoginNow()) {
            LoginStore.getInstance().refreshToken(context, getToken(), responseListener);
        }
    }

    /**
     * 检查用户是否新用户
     *
     * @return true为新用户,false为老用户
     */
    public static boolean isNewUser() {
        // The constant is compared from the stored value's side, so LoginStore must return a
        // non-null user type. A value of "1" means a new user, and any other value means an
        // existing one.
        if (LoginStore.getUserType().equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    private static void printStack() {
    }


    private static void printStackToToast() {
        if (LoginAPI.isTestNow()) {
            Exception exception = new Exception("");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
        }
    }

    /**
     * Always reports the token as not expired, so fetchToken's relogin branch depends only on the
     * token being empty.
     */
    public static boolean isTokenExpired() {
        return false;
    }

}
