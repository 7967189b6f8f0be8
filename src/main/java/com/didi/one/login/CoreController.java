/*
 * Runs the login sequence through static methods. A login overload calls LoginStore.performLogin;
 * on success, getInfo fetches user info, then getKDToken fetches a further token, and loginFinish
 * closes the progress dialog and broadcasts the stored credentials. A failure at any step ends in
 * loginFinish as well, or stops at a toast when performLogin itself fails. The class keeps static
 * state shared by every caller: the launch extras set by LoginActivity, the coordinates kept by
 * the Activity overloads, and one retry counter. Results go back to callers through the two nested
 * callback interfaces, and doFetchCode requests SMS or voice codes the same way.
 */
package com.didi.one.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.didi.one.login.broadcast.LoginBroadcastSender;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.model.UserInfo;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.LoginSoundEngine;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.view.LoginProgressDialog;
import com.didi.sdk.address.R;
import com.didi.sdk.login.view.DialogHelper;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

public class CoreController {

    /**
     * Shared by every getKDToken call in the process. It starts at 1 and drops by one on each
     * failed fetch, so the first failure retries and the next one ends the flow. Nothing in this
     * class resets it.
     */
    private static int RetryFetchKDTokenNum = 1;

    private static final String TAG = "CoreController";

    /**
     * Extras from the launching intent, stored by LoginActivity.initData through setBundle and
     * read back through getBundle.
     */
    static Bundle mBundle;

    /**
     * Coordinates stored by the two Activity login overloads and sent by fetchGateWay and
     * getKDToken. After only the Context overload they still hold whatever an earlier call left,
     * or null.
     */
    static String mLat, mLng;



    public static Bundle getBundle() {
        return mBundle;
    }

    public static void setBundle(Bundle mBundle) {
        CoreController.mBundle = mBundle;
    }

    /**
     * Every branch of the chain ends here, on success or failure. A null context returns before
     * the dialog is dismissed; otherwise the dialog closes, and the success broadcast goes out
     * only when a token is stored.
     */
    static void loginFinish(Context context) {
        if (context == null) {
            return;
        }
        Log.d(TAG, "STATE_FINISH");
        LoginProgressDialog.dismissProgressDialogFragmentSafely();
        sendLoginSucessBroadcastifNeed(context);
    }

    /**
     * A non-empty stored token counts as a finished login. The broadcast then carries the user
     * info, the phone, each token, the uid and both pids as LoginStore holds them at this moment.
     */
    private static void sendLoginSucessBroadcastifNeed(Context context) {
        if (!TextUtils.isEmpty(LoginStore.getToken())) {
            Log.d(TAG, "sendLoginSucessBroadcastifNeed");
            Bundle bundle = new Bundle();
            bundle.putParcelable("UserInfo", LoginStore.getUserInfo());
            bundle.putString("phone", LoginStore.getPhone());
            bundle.putString("Token", LoginStore.getToken());
            bundle.putString("tmp_token", LoginStore.getTmpToken());
            bundle.putString("kd_token", LoginStore.getKDToken());
            bundle.putString("uid", LoginStore.getUid());
            bundle.putString("pid", LoginStore.getPid());
            bundle.putString("kd_pid", LoginStore.getKDPid());
            LoginBroadcastSender.sendLoginSuccessBroadcast(context, bundle);
        }
    }

    /**
     * Asks for the login way for the stored phone, but only when no token is held yet and a phone
     * is known. With the American account available it only logs. The request is sent with a fixed
     * country code of +86/86, and its result is not used here.
     */
    public static void fetchGateWay(final Context context) {
        if (!TextUtils.isEmpty(LoginStore.getToken())) {
            return;
        }
        String phone = LoginStore.getPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (AvailableState.isAmericanAccountAvailable()) {
            Log.i(TAG, "American Account is Available");
        } else {
            LoginStore.getInstance().fetchWay(context, phone, mLat, mLng, 0, "+86", 86, new ResponseListener<ResponseInfo>() {
                @Override
                public void onSuccess(ResponseInfo obj) {

                }

                @Override
                public void onFail(Throwable error) {

                }
            });
        }

    }

    /**
     * Stores the coordinates, then on success either moves a LoginActivity to the set-password
     * screen (when the store's pop flag equals SKIP_ENABLE) or returns RESULT_OK and finishes. In
     * both cases getInfo runs to continue the chain.
     */
    public static void login(final Activity context, final String mLat, final String mLng, final Bundle bundle) {
        CoreController.mLat = mLat;
        CoreController.mLng = mLng;
        Log.d(TAG, "login bundle: " + bundle);
        Log.d(TAG, "STATE_LOGIN");
        LoginStore.getInstance().performLogin(context, CoreController.mLat, CoreController.mLng, PhoneUtils.getECountryCode().getCountryCode(), new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo obj) {
                Log.d(TAG, "performLogin onSuccess:" + obj);
                ToastHelper.showShortCompleted(context, "登录成功");
                LoginProgressDialog.dismissProgressDialogFragmentSafely();

                // Example: pop "1" on a LoginActivity shows STATE_PASSWORD_THREE with main state
                // STATE_PASSWORD_ONE. Pop "1" on any other Activity neither moves it nor finishes
                // it.
                if (LoginActivity.SKIP_ENABLE.equals(LoginStore.getPop())) {
                    if (context instanceof LoginActivity) {
                        ((LoginActivity) context).transform(LoginActivity.STATE_PASSWORD_THREE, LoginActivity.STATE_PASSWORD_ONE);
                    }
                } else {
                    context.setResult(Activity.RESULT_OK);
                    context.finish();
                }

                // Runs after finish() too, so the finishing Activity is still the context for the
                // later toasts and the broadcast.
                getInfo(context, bundle);
            }

            @Override
            public void onFail(Throwable error) {
                Log.d(TAG, "performLogin onFail:" + error);
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(context, R.string.one_login_str_send_faild);
            }
        });
    }

    /**
     * Works like the first overload, but hands the response to the optional callback instead of
     * choosing the next screen, and always fetches user info afterwards.
     */
    public static void login(final Activity context, final String mLat, final String mLng, final Bundle bundle, final CommonCallbackForAccount callback) {
        CoreController.mLat = mLat;
        CoreController.mLng = mLng;
        Log.d(TAG, "login bundle: " + bundle);
        Log.d(TAG, "STATE_LOGIN");
        LoginStore.getInstance().performLogin(context, CoreController.mLat, CoreController.mLng, PhoneUtils.getECountryCode().getCountryCode(), new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo obj) {
                Log.d(TAG, "performLogin onSuccess:" + obj);
                ToastHelper.showShortCompleted(context, R.string.one_login_str_login_success);
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                if (callback != null) {
                    callback.onSuccess(obj);
                }

                getInfo(context, bundle);
            }

            @Override
            public void onFail(Throwable error) {
                Log.d(TAG, "performLogin onFail:" + error);
                LoginProgressDialog.dismissProgressDialogFragmentSafely();
                ToastHelper.showShortError(context, R.string.one_login_str_send_faild);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Takes the coordinates from LoginStore instead of the arguments. It shows no success toast
     * and does not close the dialog, and it runs getInfo only when fetchInfo is true. It leaves
     * mLat/mLng untouched, yet the KD token step still reads them.
     */
    public static void login(final Context context, Bundle bundle, boolean fetchInfo, final CommonCallbackForAccount callback) {
        Log.d(TAG, "login bundle: " + bundle);
        Log.d(TAG, "STATE_LOGIN");
        // Copied into finals so the anonymous listener can capture them.
        final boolean needInfo = fetchInfo;
        final Bundle bundle1 = bundle;
        LoginStore.getInstance().performLogin(context, LoginStore.getLat(), LoginStore.getLng(), PhoneUtils.getECountryCode().getCountryCode(), new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo obj) {
                Log.d(TAG, "performLogin onSuccess:" + obj);
                if (callback != null) {
                    callback.onSuccess(obj);
                }
                if (needInfo) {
                    getInfo(context, bundle1);
                }
            }

            @Override
            public void onFail(Throwable error) {
                Log.d(TAG, "performLogin onFail:" + error);
                ToastHelper.showShortError(context, R.string.one_login_str_send_faild);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });

    }

    /**
     * Second step of the chain. Errno 0 continues to getKDToken. Any other errno, or a failed
     * request, shows an error and ends in loginFinish, which still broadcasts if a token is
     * already stored.
     */
    public static void getInfo(final Context context, final Bundle bundle) {

        Log.d(TAG, "STATE_INFO");
        LoginStore.getInstance().fetchUserInfo(context, new ResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo obj) {

                Log.d(TAG, "fetchUserInfo onSuccess: " + obj);

                DialogHelper.removeLoadingDialog();

                if (obj.getErrno() == 0) {

                    getKDToken(context, bundle);
                } else {
                    loginFinish(context);
                    ToastHelper.showShortError(context, obj.getErrmsg());
                }
            }

            @Override
            public void onFail(Throwable error) {
                Log.d(TAG, "fetchUserInfo onFail: " + error);
                DialogHelper.removeLoadingDialog();
                ToastHelper.showShortError(context, R.string.one_login_str_send_faild);
                loginFinish(context);
            }
        });
    }

    /**
     * Fetches a temporary token and then continues to getKDToken. Errno arrives as a string, so a
     * null errno, or any value that is not 0 as a number, ends the flow with the server's error
     * text.
     */
    private static void getTmpToken(final Context context, final Bundle bundle) {
        Log.d(TAG, "STATE_TMP_TOKEN");
        LoginStore.getInstance().fetchTmpToken(context, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo obj) {

                Log.d(TAG, "fetchTmpToken onSuccess: " + obj);

                if (obj.getErrno() != null && Integer.valueOf(obj.getErrno()) == 0) {

                    getKDToken(context, bundle);
                } else {

                    ToastHelper.showShortError(context, obj.getError());
                    loginFinish(context);
                }
            }

            @Override
            public void onFail(Throwable error) {

                loginFinish(context);

                Log.d(TAG, "fetchTmpToken onFail: " + error);
            }
        });
    }

    /**
     * Last network step. Control reaches loginFinish on success, and on failure once the retry
     * budget is used up.
     */
    private static void getKDToken(final Context context, final Bundle bundle) {
        Log.d(TAG, "STATE_KD_TOKEN");
        final Context cxt = context;
        LoginStore.getInstance().fetchKDToken(context, mLat, mLng, bundle, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object obj) {
                Log.d(TAG, "fetchKDToken onSuccess: " + obj);
                loginFinish(cxt);
            }

            @Override
            public void onFail(Throwable error) {
                Log.d(TAG, "fetchKDToken onFail." + error);
                // retry while the shared retry counter is still positive
                if (RetryFetchKDTokenNum > 0) {
                    getKDToken(cxt, bundle);
                    Log.d(TAG, "retryFetchKDToken RetryFetchKDTokenNum: " + RetryFetchKDTokenNum + " " + error);
                } else {
                    loginFinish(cxt);
                }
                // The decrement runs after the retry call. Trace with the counter at 1: the first
                // failure retries and leaves 0; the second failure finishes and leaves -1.
                RetryFetchKDTokenNum--;
            }
        });
    }

    /**
     * Requests an SMS or voice code for the normalized phone. The click sound plays first; with no
     * network only a toast appears and the callback is never called.
     */
    public static void doFetchCode(final Context context, String valid_code, int identification_code, boolean isVoice,
                                   final FetCodeCallback callback) {

        LoginSoundEngine.getInstance().playMustSound(R.raw.one_login_sound_sfx_click);
        String phone = PhoneUtils.getNormalPhone();
        if (!Utils.isNetworkConnected(context)) {
            ToastHelper.showShortInfo(context, R.string.one_login_str_net_work_fail);
            return;
        }
        LoginStore.getInstance().fetchSMSCode(context, phone, 0, valid_code, identification_code, isVoice, new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo obj) {
                Log.d(TAG, "fetchSMSCode onSuccess: " + obj);

                if (callback != null) {
                    callback.onSuccess(obj);
                }

            }

            @Override
            public void onFail(Throwable error) {
                Log.d(TAG, "fetchSMSCode onFail: " + error);
                ToastHelper.showShortError(context, R.string.one_login_str_send_faild);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Result hooks for doFetchCode. onFail carries no error, because the failure toast has already
     * been shown.
     */
    public static interface FetCodeCallback {

        public void onSuccess(ResponseInfo info);

        public void onFail();
    }

    /**
     * Result hooks for the callback login overloads. onSuccess receives the performLogin response
     * before user info is fetched.
     */
    public static interface CommonCallbackForAccount {

        public void onSuccess(ResponseInfo info);

        public void onFail();
    }
}
