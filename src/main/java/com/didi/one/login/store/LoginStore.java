/*
 * Keeps a user's login state and runs the remote calls that create, refresh and drop it. Each
 * request method builds a parameter object and lazily creates the RPC client it needs. It then
 * picks the test or production client through LoginAPI.isTestNow(). In the callback it writes
 * tickets, ids and time stamps into the base store's persisted cache, then tells the caller and
 * the registered listener queues. The static getters read the same cache keys, so whatever a login
 * call stores is what getToken, getUid and the login broadcast later return. setContext must run
 * before the singleton is first built, and an hourly timer renews the temporary ticket once it has
 * been started.
 */
package com.didi.one.login.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.didi.one.login.broadcast.LoginBroadcastSender;
import com.didi.one.login.io.BitmapDeserializer;
import com.didi.one.login.location.GeoInfo;
import com.didi.one.login.location.Locator;
import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.CaptchaGetParam;
import com.didi.one.login.model.CaptchaVerifyParam;
import com.didi.one.login.model.GetCodeParam;
import com.didi.one.login.model.GetKDTokenParam;
import com.didi.one.login.model.GetKeeperParam;
import com.didi.one.login.model.GetPublicKeyParam;
import com.didi.one.login.model.GetServerCode4Test;
import com.didi.one.login.model.GetServerCodeParam;
import com.didi.one.login.model.GetTmpTokenParam;
import com.didi.one.login.model.GetTokenParamV2;
import com.didi.one.login.model.IdentityAuthParam;
import com.didi.one.login.model.LoadUserInfoParam;
import com.didi.one.login.model.LoginParam;
import com.didi.one.login.model.NetConstant;
import com.didi.one.login.model.Password4DriverParam;
import com.didi.one.login.model.PasswordParam;
import com.didi.one.login.model.PostChangePhoneNumber;
import com.didi.one.login.model.PostChangePhoneNumberVerify;
import com.didi.one.login.model.PostCheckChangePhoneNumber;
import com.didi.one.login.model.PostKDTokenParam;
import com.didi.one.login.model.PostLoginKDParam;
import com.didi.one.login.model.ResponseChangePhoneNumber;
import com.didi.one.login.model.ResponseChangePhoneNumberVerify;
import com.didi.one.login.model.ResponseCheckChangePhoneNumber;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.model.SetPasswordParam;
import com.didi.one.login.model.TicketExchangeParam;
import com.didi.one.login.model.TicketRefreshParam;
import com.didi.one.login.model.UserInfo;
import com.didi.one.login.net.LoginAPI;
import com.didi.one.login.net.LoginNet;
import com.didi.one.login.utils.SignatureHelper;
import com.didi.sdk.net.rpc.RpcCallback;
import com.didi.sdk.net.rpc.RpcServiceFactory;
import com.didi.sdk.store.BaseStore;
import com.didi.sdk.store.util.ByteUtils;
import com.didi.sdk.store.util.ParcelableUtil;
import com.didi.sdk.util.SystemUtil;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.UiThreadHandler;
import com.didi.sdk.util.config.Preferences;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didiglobal.booster.instrument.ShadowSharedPreferences;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cached state goes through the base class's getInner, putAndSave and clearAll, always with the
 * static mContext and the CACHE_KEY constants below. The fields mGW, mUserType, role, source and
 * originId are kept in memory only, so they start from their defaults each time the process
 * starts.
 */
public class LoginStore extends BaseStore {

    public static final String TAG = "LoginStore";

    /**
     * Name of the legacy preferences file whose "bts_userinfo_tmp" entry recoverLoginInfo parses
     * into a UserInfo during the one-time migration.
     */
    public static final String sSharedPrefFileName = "bts_sharedPref_file";

    // 缓存key
    /**
     * 用户手机号
     */
    public static final String CACHE_KEY_PHONE = "phone";
    /**
     * 用户手机号码的区号
     */
    public static final String CACHE_KEY_COUNTRY_CODE = "country_code";
    /**
     * 用户token
     */
    public static final String CACHE_KEY_TOKEN = "Token";

    /**
     * fetchTokenV2, fetchTokenV2ForDriver and identityAuth4Driver store this value from the reply,
     * and the two password logins remove it, so it only reflects the last token-style login.
     */
    public static final String CACHE_KEY_POP = "pop";

    /**
     * Stored from the reply by fetchTokenV2 and fetchTokenV2ForDriver and read back by getSkip; no
     * other method in this class touches it.
     */
    public static final String CACHE_KEY_SKIP = "skip";

    /**
     * No method in this class reads or writes this key; the gw flag is held in the mGW field and
     * returned by getGW.
     */
    public static final String CACHE_KEY_GW = "gw";

    /**
     * No method in this class reads or writes this key; the role in use is the in-memory role
     * field.
     */
    public static final String CACHE_KEY_ROLE = "role";
    /**
     * 用户登录来源
     */
    public static final String CACHE_KEY_SOURCE = "source";

    /**
     * Temporary ticket saved by a successful fetchTmpToken and removed again when that call fails;
     * getTmpToken and the login broadcast read it.
     */
    public static final String CACHE_TMP_TOKEN = "tmp_token";
    /**
     * Holds SystemClock.elapsedRealtime() in milliseconds since boot, stored as a long, at the
     * last successful temporary ticket fetch; nextTime compares it with the current elapsed time
     * to decide when the hourly task first runs.
     */
    public static final String CACHE_TMP_TOKEN_LAST_TIME = "tmp_token_last_time";
    /**
     * Set to STATUS_RECOVER_SUCCESS as the last step of a complete recoverLoginInfo migration;
     * clearRecoveryStatus removes it again.
     */
    public static final String CACHE_RECOVERY_STATUS = "recovery_key";

    /**
     * Written by both fetchKDToken variants and by recoverLoginInfo; clearUid removes it on
     * logout.
     */
    public static final String CACHE_KEY_KD_PID = "kd_pid";

    /**
     * Written with the KD pid and uid; clearToken removes it together with the main ticket.
     */
    public static final String CACHE_KEY_KD_TOKEN = "kd_token";
    /**
     * recoverLoginInfo fills this with the same number it stores as the KD pid; the fetchKDToken
     * replies supply separate uid and pid values.
     */
    public static final String CACHE_KEY_KD_UID = "kd_uid";
    /**
     * 用户uid
     */
    public static final String CACHE_KEY_UID = "uid";
    /**
     * Filled from login replies; recoverLoginInfo stores the legacy uid under this key as well as
     * under CACHE_KEY_UID.
     */
    public static final String CACHE_KEY_PID = "pid";
    public static final String CACHE_KEY_PASSWORD = "password";
    /**
     * fetchUserInfo and recoverLoginInfo store a Parcelable here; getUserInfo turns a raw byte
     * value back into a UserInfo through its CREATOR.
     */
    public static final String CACHE_KEY_USER_INFO = "UserInfo";
    public static final String CACHE_KEY_USER_TYPE = "usertype";
    //用户经纬度
    /**
     * 纬度
     */
    public static final String CACHE_KEY_LAT = "lat";
    /**
     * 经度
     */
    public static final String CACHE_KEY_LNG = "lng";

    public static final String CACHE_KEY_LOC_COUNTRY = "loc_country";

    /**
     * 公钥
     */
    public static final String CACHE_KEY_PUBKEY = "pubkey";

    public static final String CACHE_KEY_RSAKEY = "rsakey";

    // kd相关
    private final HashMap<String, String> kdHeader = new HashMap<>();

    /**
     * Same file name that recoverLoginInfo opens as a literal string; that method reads the KD
     * user record from it and clears the whole file after migrating.
     */
    private static final String PREF_DRIVE = "drive";
    /**
     * Entry in the legacy "drive" preferences holding a JSON record whose "token" and "pid" fields
     * become the KD token and KD ids during migration.
     */
    public static final String KEY_USER_INFO = "user";

    /**
     * Holds the app version name written at the start of the first recoverLoginInfo run; once it
     * is non-empty, every later run of that method does nothing.
     */
    public static final String KEY_RECOVER_VERSION = "recover_version";

    /**
     * Static context shared by every cache read and write, the broadcasts and the RPC factory; set
     * through setContext.
     */
    private static Context mContext;

    public static final String STATUS_RECOVER_SUCCESS = "SUCCESS";

    /**
     * Built when the singleton is constructed, so it captures whatever mContext holds at that
     * moment; setContext therefore has to be called before the first getInstance.
     */
    private RpcServiceFactory factory = new RpcServiceFactory(mContext);
    /**
     * Clients come in production/test pairs, created on first use by the lazyload methods, and
     * each call picks one with LoginAPI.isTestNow() at call time.
     */
    private LoginNet.PassportService passportService;
    private LoginNet.PassportService passportService4test;
    /**
     * Short-timeout test client, with 5000 ms connection, read and write timeouts; logout, ticket
     * exchange and ticket refresh use the short-timeout pair.
     */
    private LoginNet.PassportService passportService4ShortTimeouttest;
    private LoginNet.CaptchaService captchaService;
    private LoginNet.CaptchaService captchaService4test;
    private LoginNet.PassportService passportService4ShortTimeout;
    private LoginNet.KDService kdService;
    private LoginNet.KDService kdService4test;
    private LoginNet.XJService xjService;
    /**
     * Typed as PassportService rather than XJService because the test branch of fetchServerCode
     * calls getServerCode4Test on the passport interface.
     */
    private LoginNet.PassportService xjService4test;
    private LoginNet.CommonService commonService;
    private LoginNet.CommonService commonService4test;

    /**
     * Each listener kind has its own ConcurrentLinkedQueue, so listeners may be added or removed
     * from any thread while an RPC callback iterates the queue; its weakly consistent iterator
     * never throws ConcurrentModificationException.
     */
    private final ConcurrentLinkedQueue<LoginListeners.UserInfoListener> mUserInfoListeners = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<LoginListeners.LoginListener> mLoginListeners = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<LoginListeners.TokenListener> mTokenListeners = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<LoginListeners.TmpTokenListener> mTmpTokenListeners = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<LoginListeners.KDTokenListener> mKDTokenListeners = new ConcurrentLinkedQueue<>();

    /**
     * Timer that runs the hourly temporary ticket task scheduled by createTimerTaskIfNeed; one
     * timer serves the whole process because the store is a singleton.
     */
    private final Timer mTimer = ShadowTimer.newTimer(true, "\u200bcom.didi.one.login.store.LoginStore");
    /**
     * Stays null until the first createTimerTaskIfNeed with a context; it is never reset in this
     * class, so the hourly task is scheduled at most once per process.
     */
    private TimerTask mTimerTask = null;

    /**
     * Minimum gap of 120000 ms, two minutes, between ticket refreshes; checkTimeExpire compares it
     * with the stored refresh time.
     */
    public static final long TOKEN_EXPIRE_TIME = 120000;

    /**
     * Filled from fetchWay's gkflag, held only in memory; it starts at "1" and loginOutWithClear
     * sets it back to "1".
     */
    private String mGW = "1";
    /**
     * Filled from fetchWay's usertype; setPassword reports its analytics event under one name when
     * this is "0" and under another for any other value.
     */
    private String mUserType = "0";
    //用户登录来源
    private int source=0;
    //登录角色
    private int role =1;
    //登录的originId
    private String originId="1";

    /**
     * Wall-clock time from System.currentTimeMillis() of the last ticket save, kept as a decimal
     * string; getTokenRefreshTime parses it back and checkTimeExpire uses it.
     */
    public static final String CACHE_KEY_TOKEN_REFRESH_TIME = "token_refresh_time";



    /**
     * Returns the holder's instance, so the store is built on the first call here rather than when
     * this class is loaded.
     */
    public static LoginStore getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * Needed before the first getInstance, since the RPC factory is created from mContext during
     * construction; later changes reach the cache and broadcast calls but not the factory.
     */
    public static void setContext(Context context) {
        LoginStore.mContext = context;
    }

    /**
     * Private so the only instance is the holder's; the three fixed headers put here go with every
     * request of both KD clients, which receive this map in lazyloadKdService.
     */
    private LoginStore() {
        super("com.didi.sdk.login.c.j");
        kdHeader.put("Cache-Control", "no-cache");
        kdHeader.put("Content-Type", "application/json");
        kdHeader.put("Accept", "*/*");
    }

    public static String getLat() {
        return getInstance().getInnerString(CACHE_KEY_LAT);
    }

    public static String getLng() {
        return getInstance().getInnerString(CACHE_KEY_LNG);
    }

    public static String getPhone() {
        return getInstance().getInnerString(CACHE_KEY_PHONE);
    }

    public static String getCountryCode() {
        return getInstance().getInnerString(CACHE_KEY_COUNTRY_CODE);
    }

    public static void setPhone(String phone) {
        getInstance().pas(LoginStore.CACHE_KEY_PHONE, phone);
    }

    public static void setCountryCode(String countryCode) {
        getInstance().pas(LoginStore.CACHE_KEY_COUNTRY_CODE, countryCode);
    }

    /**
     * Held in memory only; the test branch of fetchServerCode sends this value as the role of its
     * request.
     */
    public void setRole(int role){
        this.role=role;
    }
    public int getRole(){
        return this.role;
    }

    public void setSource(int source) {
        this.source = source;
    }
    public int getSource() {
        return this.source;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getOriginId() {
        return this.originId;
    }

    /**
     * Sends the logout broadcast first, then starts the remote logout. loginOut(listener) reads
     * the ticket synchronously while building its request, so the ticket is captured before
     * clearToken removes it just after. The remote result is only logged, and the local ticket and
     * ids are cleared whatever the server answers.
     */
    public void loginOut() {
        LoginBroadcastSender.sendLoginOutBroadcast(mContext);
        loginOut(new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.d(TAG, "loginOut onNotify onSuccess: " + responseInfo);

            }

            @Override
            public void onFail(Throwable e) {
                Log.d(TAG, "loginOut onNotify onFail: " + e);
            }
        });
        clearToken();
        clearUid();
    }

    /**
     * Same steps as loginOut, with the in-memory gw flag put back to "1" before the remote call
     * starts.
     */
    public void loginOutWithClear() {
        LoginBroadcastSender.sendLoginOutBroadcast(mContext);
        mGW = "1";
        loginOut(new ResponseListener<ResponseInfo>() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                Log.d(TAG, "loginOut onNotify onSuccess: " + responseInfo);
            }

            @Override
            public void onFail(Throwable e) {
                Log.d(TAG, "loginOut onNotify onFail: " + e);
            }
        });
        clearToken();
        clearUid();
    }

    /**
     * Removes the main ticket and the KD token only; phone, temporary ticket and cached user info
     * stay in the store.
     */
    public void clearToken() {
        clearAll(LoginStore.CACHE_KEY_TOKEN);
        clearAll(LoginStore.CACHE_KEY_KD_TOKEN);
    }

    /**
     * Removes uid, pid and both KD ids; both logout methods call this right after clearToken.
     */
    public void clearUid() {
        clearAll(LoginStore.CACHE_KEY_UID);
        clearAll(LoginStore.CACHE_KEY_PID);
        clearAll(LoginStore.CACHE_KEY_KD_PID);
        clearAll(LoginStore.CACHE_KEY_KD_UID);
    }

    public static String getToken() {
        return getInstance().getInnerString(CACHE_KEY_TOKEN);
    }

    /**
     * A cached value may come back as raw bytes or as a String; bytes are decoded with the
     * platform default charset. Every static string getter goes through here.
     */
    private String getInnerString(String key) {
        Object val = getInstance().getInner(key);
        return val instanceof byte[] ? new String((byte[]) val) : (String) val;
    }

    /**
     * Calls the deprecated KD endpoint with an empty code and ticket; the callback must not be
     * null, because fetchKDToken calls it on every path without checking.
     */
    public static void getKDToken(final KDTokenCallback<ResponseInfo> callback) {
        getInstance().fetchKDToken(mContext, "", "", callback);
    }

    public static String getKDToken() {
        return getInstance().getInnerString(CACHE_KEY_KD_TOKEN);
    }

    public static String getKDPid() {
        return getInstance().getInnerString(CACHE_KEY_KD_PID);
    }

    public static String getTmpToken() {
        return getInstance().getInnerString(CACHE_TMP_TOKEN);
    }

    public static String getUid() {
        return getInstance().getInnerString(CACHE_KEY_UID);
    }

    public static String getPid() {
        return getInstance().getInnerString(CACHE_KEY_PID);
    }

    public static String getPop() {
        return getInstance().getInnerString(CACHE_KEY_POP);
    }

    public static String getSkip() {
        return getInstance().getInnerString(CACHE_KEY_SKIP);
    }

    /**
     * Returns the in-memory flag last set by fetchWay, or "1" by default; nothing is read from the
     * cache.
     */
    public static String getGW() {
        return getInstance().mGW;
    }

    public static String getUserType() {
        return getInstance().mUserType;
    }

    /**
     * Every cache read uses the static mContext, whatever context a caller passed to the request
     * method.
     */
    private Object getInner(String key) {
        return getInner(mContext, key);
    }
    
    /**
     * Stored through the Parcelable overload of pas; getUserInfo undoes it.
     */
    public static void setUserInfo(UserInfo userInfo) {
        getInstance().pas(CACHE_KEY_USER_INFO, userInfo);
    }

    /**
     * get tmp token request
     */
    public static void fetchTmpTokenInCycles(final Context context) {
        // Schedules the hourly temporary ticket fetch unless it is already scheduled; a null
        // context leaves the timer unscheduled.
        getInstance().createTimerTaskIfNeed(context);
    }

    public static void fetchUserInfo(final ResponseListener<UserInfo> listener) {
        getInstance().fetchUserInfo(mContext, listener);
    }

    public static void fetchServerCode(final String phone, final ResponseListener<ResponseInfo> listener) {
        getInstance().fetchServerCode(mContext, phone, listener);
    }

    /**
     * A persisted value may come back as a byte array, which is unmarshalled with
     * UserInfo.CREATOR; any other value is cast straight to UserInfo.
     */
    public static UserInfo getUserInfo() {
        Object obj = getInstance().getInner(LoginStore.CACHE_KEY_USER_INFO);

        if (obj instanceof byte[]) {
            UserInfo info = ParcelableUtil.unmarshall((byte[]) obj, UserInfo.CREATOR);
            return info;
        }

        return (UserInfo) obj;
    }

    /**
     * get tmp token time stamp request
     */
    public static Long getTmpTime() {
        // A missing value gives 0, which nextTime reads as "no fetch yet" and answers with an
        // immediate run.
        Object obj = getInstance().getInner(CACHE_TMP_TOKEN_LAST_TIME);
        if (obj == null) {
            return 0l;
        }
        // fetchTmpToken stores this through the Long overload of pas, and raw bytes are turned
        // back into the number with ByteUtils.bytesToLong.
        if (obj instanceof byte[]) {
            return ByteUtils.bytesToLong((byte[]) obj);
        }
        return (Long) obj;
    }

    public static String getRecoveryStatus() {
        return getInstance().getInnerString(LoginStore.CACHE_RECOVERY_STATUS);
    }

    /**
     * Clear the recovery status
     */
    public static void clearRecoveryStatus() {
        getInstance().clearAll(LoginStore.CACHE_RECOVERY_STATUS);
    }

    /**
     * Gives 0 when nothing is stored or the text is not a number, which makes checkTimeExpire
     * report the ticket as due: at a time of 500000 ms, 500000 − 0 exceeds 120000.
     */
    public static Long getTokenRefreshTime() {
        String tokenRefreshTime = getInstance().getInnerString(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME);
        if (TextUtils.isEmpty(tokenRefreshTime)){
            return 0L;
        }
        try {
            Long returnTime = Long.parseLong(tokenRefreshTime);
            return returnTime;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 用户信息获取listener
     */
    public void addUserInfoListener(LoginListeners.UserInfoListener userInfoListener) {
        // The queue keeps duplicates, so a listener added twice is called twice per event, and one
        // remove takes out only one of its entries.
        mUserInfoListeners.add(userInfoListener);
    }

    public void removeUserInfoListener(LoginListeners.UserInfoListener userInfoListener) {
        mUserInfoListeners.remove(userInfoListener);
    }

    /**
     * login 成功 listener
     */
    public void addLoginListener(LoginListeners.LoginListener loginListener) {
        mLoginListeners.add(loginListener);
    }

    public void removeLoginListener(LoginListeners.LoginListener loginListener) {
        mLoginListeners.remove(loginListener);
    }

    /**
     * token 刷新 listener
     */
    public void addTokenListener(LoginListeners.TokenListener tokenListener) {
        mTokenListeners.add(tokenListener);
    }

    public void removeTokenListener(LoginListeners.TokenListener tokenListener) {
        mTokenListeners.remove(tokenListener);
    }

    public void addTmpTokenListener(LoginListeners.TmpTokenListener tokenListener) {
        mTmpTokenListeners.add(tokenListener);
    }

    public void removeTmpTokenListener(LoginListeners.TmpTokenListener tokenListener) {
        mTmpTokenListeners.remove(tokenListener);
    }

    /**
     * kd token 获取 listener
     */
    public void addKDTokenListener(LoginListeners.KDTokenListener tokenListener) {
        mKDTokenListeners.add(tokenListener);
    }

    public void removeKDTokenListener(LoginListeners.KDTokenListener tokenListener) {
        mKDTokenListeners.remove(tokenListener);
    }

    private FurtherAuthListener mFurtherAuthListener;

    public FurtherAuthListener getFurtherAuthListener() {
        return mFurtherAuthListener;
    }

    public void setFurtherAuthListener(FurtherAuthListener mFurtherAuthListener) {
        this.mFurtherAuthListener = mFurtherAuthListener;
    }

    private LoginFinishListener mLoginFinishListener;

    public LoginFinishListener getLoginFinishListener() {
        return mLoginFinishListener;
    }

    public void setLoginFinishListener(LoginFinishListener mLoginFinishListener) {
        this.mLoginFinishListener = mLoginFinishListener;
    }

    /**
     * Put and save a value.
     */
    private void pas(String key, String value) {
        super.putAndSave(mContext, key, value);
    }

    private void pas(String key, Long value) {
        super.putAndSave(mContext, key, value.longValue());
    }

    private void pas(String key, Parcelable value) {
        super.putAndSave(mContext, key, value);
    }


    /**
     * 查询登录方式
     *
     * @param context
     * @param phone
     * @param token
     * @param uid
     * @param role
     * @param countryId
     * @param scene
     * @param listener
     */
    public void fetchWay(@NonNull Context context, final String phone, String token, String uid, int role, String countryId, int scene, final ResponseListener<ResponseInfo> listener) {
        // Builds the request from the phone, ids, role, country and scene; the reply tells the
        // caller which login way applies, and its gkflag and usertype feed getGW and getUserType.
        final GetKeeperParam param = ParamMaker.buildGetKeeperParam(context, phone, token, uid, role, countryId, scene);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "fetchWay success " + responseInfo);
                super.onSuccess(o, responseInfo);
                if (responseInfo != null && listener != null) {
                    // The flags are copied only when a listener was passed; with a null listener
                    // the reply changes nothing here.
                    mGW = responseInfo.getGkflag();
                    mUserType = responseInfo.getUsertype();
                    // The caller's listener always runs on the UI thread through
                    // UiThreadHandler.post, while this callback runs on the RPC thread.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchWay onFailure: " + throwable.getMessage());
                super.onFailure(o, throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "fetchWay param: " + param);

        // The test flag is read on each call, so switching environments takes effect on the next
        // request without recreating the clients.
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchLoginWay(param, callback);
        } else {
            passportService.fetchLoginWay(param, callback);
        }
    }

    /**
     * 拉取公钥
     *
     * @param context
     * @param phone
     * @param token
     * @param uid
     * @param role
     * @param countryId
     * @param scene
     * @param listener
     */
    public void fetchPublicKey(@NonNull Context context, final String phone, String token, String uid, int role, String countryId, int scene, final ResponseListener<ResponseInfo> listener) {
        // The reply goes to the caller unchanged; nothing from it is written to the cache here.
        final GetPublicKeyParam param = ParamMaker.buildGetPublicKeyParam(context, phone, token, uid, role, countryId, scene);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "fetchPublicKey success: " + responseInfo);
                TraceUtil.addLogWithTab("fetchPublicKey success: " + responseInfo.writeToLog());
                super.onSuccess(o, responseInfo);
                if (responseInfo != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchPublicKey onFailure " + throwable);
                TraceUtil.addLogWithTab("fetchPublicKey onFailure " + throwable);
                super.onFailure(o, throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        };

        // Creates the passport and captcha clients on first use; later calls only find them
        // already set.
        lazyloadPassportService();
        Log.d(TAG, "fetchPublicKey param: " + param);
        TraceUtil.addLogWithTab("fetchPublicKey Request：" + param);

        if (LoginAPI.isTestNow()) {
            passportService4test.fetchPublicKey(param, callback);
        } else {
            passportService.fetchPublicKey(param, callback);
        }
    }
    
    /**
     * 设置密码
     * @param context
     * @param phone
     * @param token
     * @param uid
     * @param oripwd
     * @param countryId
     * @param role
     * @param newPsd
     * @param type
     * @param listener
     */
    public void setPassword(@NonNull Context context, final String phone,String token,String uid,String oripwd,String countryId, int role, String newPsd, int type, final ResponseListener<ResponseInfo> listener) {
        // On success the reply's ticket replaces the cached main ticket; on failure nothing cached
        // changes.
        final SetPasswordParam param = ParamMaker.buildSetPasswordParam(context, phone, token, uid, oripwd, countryId, role, newPsd, type);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "setPassword success " + responseInfo);
                TraceUtil.addLogWithTab("setPassword success " + responseInfo.writeToLog());
                super.onSuccess(o, responseInfo);
                Map<String, Object> params = new HashMap<>();

                // Status 1 marks a reply and status 0 a failed call; the event name depends on the
                // in-memory user type from fetchWay, "0" giving the first name and any other value
                // the second.
                params.put("status",1);
                if ("0".equals(getUserType())) {
                    OmegaSDK.trackEvent("tone_p_x_psptset_ok_ck", "", params);
                } else {
                    OmegaSDK.trackEvent("tone_p_x_reliefpsptset_ok_ck", "", params);
                }

                if (responseInfo != null && listener != null) {
                    // The ticket and the refresh time are saved only when a listener was passed;
                    // with a null listener the new ticket in the reply is not kept.
                    pas(CACHE_KEY_TOKEN, responseInfo.getTicket());
                    pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "setPassword onFailure " + throwable);
                TraceUtil.addLogWithTab("setPassword onFailure " + throwable);
                Map<String, Object> params = new HashMap<>();
                // Failure reports status 0 under the same event name choice as the reply case.
                params.put("status",0);
                if ("0".equals(getUserType())) {
                    OmegaSDK.trackEvent("tone_p_x_psptset_ok_ck", "", params);
                } else {
                    OmegaSDK.trackEvent("tone_p_x_reliefpsptset_ok_ck", "", params);
                }
                super.onFailure(o, throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "setPassword param: " + param);
        TraceUtil.addLogWithTab("setPassword Request: " + param);

        if (LoginAPI.isTestNow()) {
            passportService4test.setPassword(param, callback);
        } else {
            passportService.setPassword(param, callback);
        }
    }

    /**
     * 使用密码登录
     * @param context
     * @param phone
     * @param token
     * @param uid
     * @param oripwd
     * @param countryId
     * @param role
     * @param appversion
     * @param channel
     * @param listener
     */
    public void passwordLogin(@NonNull Context context, final String phone,String token,String uid,String oripwd,String countryId, int role, String appversion, int channel, final ResponseListener<ResponseInfo> listener) {
        // Performs a phone and password login; a reply with a listener present fills the cache,
        // and a transport failure removes the cached phone and ticket.
        final PasswordParam param = ParamMaker.buildPasswordParam(context, phone, token, uid, oripwd, countryId, role, appversion, channel);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "passwordLogin success " + responseInfo);
                TraceUtil.addLogWithTab("passwordLogin success " + responseInfo.writeToLog());
                super.onSuccess(o, responseInfo);
                Map<String, Object> params = new HashMap<>();
                // An empty errno counts as -1. Mapping: 0 gives status 1; -414 gives status 0 plus
                // a separate event; any other value, say 5, gives status -1.
                int code = Integer.parseInt(TextUtils.isEmpty(responseInfo.getErrno()) ? "-1" : responseInfo.getErrno());
                if (code==0){
                    params.put("status",1);
                }else if (code==-414){
                    params.put("status",0);
                    OmegaSDK.trackEvent("tone_p_x_pswd_false_sw");
                }else {
                    params.put("status",-1);
                }
                OmegaSDK.trackEvent("tone_p_x_pswd_login_ck","",params);
                if (responseInfo != null && listener != null) {
                    // These writes happen for any errno once a reply and a listener are present,
                    // so the cache holds whatever ticket, uid and pid the reply carried.
                    pas(LoginStore.CACHE_KEY_PHONE, phone);
                    pas(LoginStore.CACHE_KEY_COUNTRY_CODE, appversion); // the callers' country code (countryId holds the longitude)
                    pas(LoginStore.CACHE_KEY_TOKEN, responseInfo.getTicket());
                    pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                    pas(LoginStore.CACHE_KEY_UID, responseInfo.getUid());
                    pas(LoginStore.CACHE_KEY_PID, responseInfo.getPid());
                    // Removes a pop value left by an earlier fetchTokenV2 or identityAuth4Driver
                    // call.
                    clearAll(LoginStore.CACHE_KEY_POP);
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                    // Login listeners run on the RPC callback thread right away, while the
                    // caller's listener is posted to the UI thread, so the two may see the result
                    // in either order. Only a reply with errno 0 is a login.
                    for (LoginListeners.LoginListener loginListener : mLoginListeners) {
                        if ("0".equals(responseInfo.getErrno())) loginListener.onSucc();
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "passwordLogin onFailure " + throwable);
                TraceUtil.addLogWithTab("passwordLogin onFailure " + throwable);
                Map<String, Object> params = new HashMap<>();
                params.put("status",-1);
                OmegaSDK.trackEvent("tone_p_x_pswd_login_ck","",params);
                // On a transport failure the cached phone and main ticket are removed; uid and pid
                // keep their old values.
                clearAll(CACHE_KEY_PHONE);
                clearAll(CACHE_KEY_TOKEN);
                super.onFailure(o, throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
                // Login listeners hear onFail on the RPC thread, while the caller's onFail is
                // posted to the UI thread.
                for (LoginListeners.LoginListener loginListener : mLoginListeners) {
                    loginListener.onFail();
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "passwordLogin param: " + param);
        TraceUtil.addLogWithTab("passwordLogin Request: " + param);

        if (LoginAPI.isTestNow()) {
            passportService4test.loginByPassword(param, callback);
        } else {
            passportService.loginByPassword(param, callback);
        }
    }

    /**
     * 司机重置密码，注册请求接口使用
     * @param context
     * @param phone
     * @param oripwd
     * @param newpwd
     * @param code
     * @param countryId
     * @param role
     * @param listener
     */
    public void passwordLogin4Driver(@NonNull Context context, final String phone,String token,String uid,String oripwd,String newpwd, String code, String countryId, int role, final ResponseListener<ResponseInfo> listener) {
        // Driver password call; state is written only for errno 0, and the listener is then called
        // for every reply.
        final Password4DriverParam param = ParamMaker.buildPassword4DriverParam(context, phone, token, uid, oripwd, newpwd, code, countryId, role);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "passwordLogin4Driver success " + responseInfo);
                TraceUtil.addLogWithTab("passwordLogin4Driver success " + responseInfo.writeToLog());
                super.onSuccess(o, responseInfo);

                if (responseInfo != null) {
                    // A missing errno becomes -101, so only an explicit "0" saves state; a
                    // non-numeric errno would make Integer.valueOf throw.
                    int code = responseInfo.getErrno() == null ? -101 : Integer.valueOf(responseInfo.getErrno());
                    if (code == 0) {
                        pas(LoginStore.CACHE_KEY_PHONE, phone);
                        pas(LoginStore.CACHE_KEY_COUNTRY_CODE, countryId);
                        pas(LoginStore.CACHE_KEY_TOKEN, responseInfo.getTicket());
                        pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                        // The uid is written only when the reply has one, so an empty field does
                        // not overwrite the stored uid; pid is not touched by this method.
                        if (!TextUtils.isEmpty(responseInfo.getUid())) {
                            pas(LoginStore.CACHE_KEY_UID, responseInfo.getUid());
                        }
                        clearAll(LoginStore.CACHE_KEY_POP);
                    }
                    // This listener is called directly on the RPC callback thread, not posted to
                    // the UI thread, and gets the reply for any errno.
                    if (listener != null) {
                        listener.onSuccess(responseInfo);
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "passwordLogin4Driver onFailure " + throwable);
                TraceUtil.addLogWithTab("passwordLogin4Driver onFailure " + throwable);
                // A transport failure removes the cached phone and main ticket, the same as in
                // passwordLogin.
                clearAll(CACHE_KEY_PHONE);
                clearAll(CACHE_KEY_TOKEN);
                super.onFailure(o, throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    listener.onFail(throwable);
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "Password4DriverParam param: " + param);
        TraceUtil.addLogWithTab("Password4DriverParam Request: " + param);
        if (LoginAPI.isTestNow()) {
            passportService4test.loginByPassword4Driver(param, callback);
        } else {
            passportService.loginByPassword4Driver(param, callback);
        }
    }

    public void fetchSMSCode(@NonNull Context context, final String phone,int codetype, String countryId, int role, boolean login, final ResponseListener<ResponseInfo> listener) {
        // Requests an SMS code; nothing is cached on either outcome, and the reply is only relayed
        // to the listener on the UI thread.
        final GetCodeParam param = ParamMaker.buildGetCodeParam(context, phone, codetype, countryId, role);
        // The request object is serialized with Gson, and SignatureHelper.getParamSig of that JSON
        // is sent as a second argument next to the object.
        String sig = new Gson().toJson(param);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "fetchSMSCode: onResponse: " + responseInfo);
                TraceUtil.addLogWithTab("fetchSMSCode: onSuccess: " + responseInfo.writeToLog());
                if (responseInfo != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchSMSCode: onErrorResponse: " + throwable);
                TraceUtil.addLogWithTab("fetchSMSCode: onFailure: " + throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        TraceUtil.addLogWithTab("fetchSMSCode Request: " + param);

        if (LoginAPI.isTestNow()) {
            // In both environments, login true calls fetchCode and login false calls fetchCodeNcu,
            // with the same parameter and signature.
            if (login) {
                passportService4test.fetchCode(param, SignatureHelper.getParamSig(sig), callback);
            } else {
                passportService4test.fetchCodeNcu(param, SignatureHelper.getParamSig(sig), callback);
            }
        } else {
            if (login) {
                passportService.fetchCode(param, SignatureHelper.getParamSig(sig), callback);
            } else {
                passportService.fetchCodeNcu(param, SignatureHelper.getParamSig(sig), callback);
            }
        }
    }

    /**
     * Stores the new ticket, pop, skip, uid and pid whenever a reply arrives, whatever its errno,
     * then, for errno 0, notifies token and login listeners on the callback thread.
     */
    public void fetchTokenV2(@NonNull Context context, final String code, final String phone,final String uid,final String password,int channel, String countryId, int role, final ResponseListener<ResponseInfo> listener) {
        final GetTokenParamV2 param = ParamMaker.buildGetTokenParamV2(context, code, phone, uid, password, channel, countryId, role);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "fetchTokenV2: onResponse: " + responseInfo);
                TraceUtil.addLogWithTab("fetchTokenV2: onSuccess: " + responseInfo.writeToLog());
                    if (responseInfo != null) {
                        // phone and countryId come from the arguments; ticket, pop, skip, uid and
                        // pid come from the reply, even when those fields are empty.
                        pas(LoginStore.CACHE_KEY_PHONE, phone);
                        pas(LoginStore.CACHE_KEY_COUNTRY_CODE, countryId);
                        pas(LoginStore.CACHE_KEY_TOKEN, responseInfo.getTicket());
                        pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                        pas(LoginStore.CACHE_KEY_POP, responseInfo.getPop());
                        pas(LoginStore.CACHE_KEY_SKIP, responseInfo.getSkip());
                        pas(LoginStore.CACHE_KEY_UID, responseInfo.getUid());
                        pas(LoginStore.CACHE_KEY_PID, responseInfo.getPid());
                        // The caller's listener is posted to the UI thread, while token and login
                        // listeners run at once on this thread, so their order relative to the
                        // caller is not fixed.
                        if (listener != null) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(responseInfo);
                                }
                            });
                        }
                        // Only a reply with errno 0 (a right code) is a login for the listeners.
                        for (LoginListeners.TokenListener loginListener : mTokenListeners) {
                            if ("0".equals(responseInfo.getErrno())) loginListener.onSucc(responseInfo.getTicket());
                        }
                        for (LoginListeners.LoginListener loginListener : mLoginListeners) {
                            if ("0".equals(responseInfo.getErrno())) loginListener.onSucc();
                        }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchTokenV2: onErrorResponse: " + throwable);
                TraceUtil.addLogWithTab("fetchTokenV2: onFailure: " + throwable);
                // Failure removes only the cached phone; the previous main ticket, uid and pid
                // remain.
                clearAll(CACHE_KEY_PHONE);
                throwable.printStackTrace();
                if (listener != null){
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }

                // Both token and login listeners hear onFail, each on the RPC thread.
                for (LoginListeners.TokenListener tokenListener : mTokenListeners) {
                    tokenListener.onFail();
                }
                for (LoginListeners.LoginListener loginListener : mLoginListeners) {
                    loginListener.onFail();
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "fetchTokenV2 param: " + param);
        TraceUtil.addLogWithTab("fetchTokenV2 Request: " + param);

        if (LoginAPI.isTestNow()) {
            passportService4test.fetchTokenV2(param, callback);
        } else {
            passportService.fetchTokenV2(param, callback);
        }
    }

    public void fetchTokenV2ForDriver(@NonNull Context context, final String code, final String phone, final String uid, final String password, int channel, String countryId, int role, final ResponseListener<ResponseInfo> listener) {
        // Driver variant of fetchTokenV2: it saves state only when a listener was passed, stores
        // no pid, and writes the uid only when the reply has one.
        final GetTokenParamV2 param = ParamMaker.buildGetTokenParamV2(context, code, phone, uid, password, channel, countryId, role);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "fetchTokenV2: onResponse: " + responseInfo);
                TraceUtil.addLogWithTab("fetchTokenV2: onSuccess: " + responseInfo.writeToLog());
                if (responseInfo != null && listener != null) {
                    pas(LoginStore.CACHE_KEY_PHONE, phone);
                    pas(LoginStore.CACHE_KEY_COUNTRY_CODE, countryId);
                    pas(LoginStore.CACHE_KEY_TOKEN, responseInfo.getTicket());
                    pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                    pas(LoginStore.CACHE_KEY_POP, responseInfo.getPop());
                    pas(LoginStore.CACHE_KEY_SKIP, responseInfo.getSkip());
                    if (!TextUtils.isEmpty(responseInfo.getUid())) {
                        pas(LoginStore.CACHE_KEY_UID, responseInfo.getUid());
                    }
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                    // Token listeners get the reply's ticket for any errno, and this variant does
                    // not notify login listeners.
                    for (LoginListeners.TokenListener loginListener : mTokenListeners) {
                        loginListener.onSucc(responseInfo.getTicket());
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchTokenV2: onErrorResponse: " + throwable);
                TraceUtil.addLogWithTab("fetchTokenV2: onFailure: " + throwable);
                clearAll(CACHE_KEY_PHONE);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }

                // Only token listeners are told of a failure here; login listeners are left out,
                // unlike fetchTokenV2.
                for (LoginListeners.TokenListener tokenListener : mTokenListeners) {
                    tokenListener.onFail();
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "fetchTokenV2 param: " + param);
        TraceUtil.addLogWithTab("fetchTokenV2 Request: " + param);
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchTokenV2(param, callback);
        } else {
            passportService.fetchTokenV2(param, callback);
        }
    }

    public void fetchTmpToken(@NonNull final Context context, final ResponseListener<ResponseInfo> listener) {
        // The request carries the current main ticket, so it depends on a login having stored one
        // first.
        final GetTmpTokenParam param = new GetTmpTokenParam(getToken(), null);
        TraceUtil.addLogWithTab("fetchTmpToken Request");
        String sig = new Gson().toJson(param);

        RpcCallback<ResponseInfo> callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "fetchTmpToken onResponse: " + responseInfo);
                TraceUtil.addLogWithTab("fetchTmpToken onSuccess: " + responseInfo.writeToLog());
                if (responseInfo != null) {
                    // The time stamp uses elapsedRealtime, matching nextTime, whereas the main
                    // ticket's refresh time uses the wall clock.
                    pas(CACHE_TMP_TOKEN, responseInfo.getTticket());
                    pas(CACHE_TMP_TOKEN_LAST_TIME, SystemClock.elapsedRealtime());
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(responseInfo);
                            }
                        });
                    }
                    // TmpToken listeners get the new ticket on the RPC thread after the caller's
                    // runnable has been posted.
                    for (LoginListeners.TmpTokenListener loginListener : mTmpTokenListeners) {
                        loginListener.onSucc(responseInfo.getTticket());
                    }
                }
                // Runs after every reply, including a null one; once the hourly task exists this
                // returns without changes, so the timer's own calls do not stack new tasks.
                createTimerTaskIfNeed(context);
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchTmpToken onErrorResponse: " + throwable);
                TraceUtil.addLogWithTab("fetchTmpToken onFailure: " + throwable);
                // The ticket and its time stamp are both removed, so a later nextTime sees 0 and
                // answers with an immediate run; an already scheduled task keeps its hourly
                // period, and a failed first call does not schedule one.
                clearAll(CACHE_TMP_TOKEN);
                clearAll(CACHE_TMP_TOKEN_LAST_TIME);
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }

                for (LoginListeners.TmpTokenListener loginListener : mTmpTokenListeners) {
                    loginListener.onFail();
                }
            }
        };

        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.fetchTmpToken(param, SignatureHelper.getParamSig(sig), callback);
        } else {
            passportService.fetchTmpToken(param, SignatureHelper.getParamSig(sig), callback);
        }

    }



    public void loginOut(final ResponseListener<ResponseInfo> listener) {
        lazyloadPassportService();

        // The short-timeout client makes logout give up after 5000 ms instead of the default
        // client timeouts.
        LoginNet.PassportService passService = LoginAPI.isTestNow() ? passportService4ShortTimeouttest : passportService4ShortTimeout;

        HashMap<String, String> params = new HashMap<>();
        // The ticket is read here, before the asynchronous call starts; both logout methods rely
        // on this to clear the cache right after calling.
        params.put("ticket", getToken());

        passService.loginOut(params, new RpcCallback<ResponseInfo>() {

            @Override
            public void onSuccess(Object o, final ResponseInfo info) {
                // No cached value changes here; the result only reaches the listener on the UI
                // thread.
                Log.d(TAG, "loginOut onSuccess: " + info);
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(info);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "loginOut onFailure: " + throwable);
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        });

    }


    /**
     * Creates and schedules the hourly temporary ticket task once; when mTimerTask is already set,
     * or the context is null, nothing happens.
     */
    private void createTimerTaskIfNeed(Context context) {
        if (context == null) {
            return;
        }

        // The task keeps the application context rather than the caller's context, since it lives
        // as long as the timer.
        final Context ctx = context.getApplicationContext();
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs with a null listener, so a periodic result only reaches the cache and
                    // the TmpToken listeners.
                    fetchTmpToken(ctx, null);
                }
            };
            // 每小时刷新一次临时token
            long wait = nextTime(3600000L);
            // First run after the delay from nextTime, then again one hour, 3600000 ms, after each
            // run has started, as Timer.schedule with a period works with fixed delay.
            mTimer.schedule(mTimerTask, wait, 3600000L);
            Log.d(TAG, "fetchTmpToken: next time is " + wait);
        }
    }

    /**
     * Returns how long to wait before the first fetch so that fetches stay about one interval
     * apart across restarts of the store, using the elapsed time stored by fetchTmpToken.
     */
    private long nextTime(long interval) {
        long currentTime = SystemClock.elapsedRealtime();
        long lastTime = getTmpTime();
        Log.d(TAG, "TimeTask: currentTime is " + currentTime + ", lastTime is " + lastTime);
        // No stored time means no earlier fetch, so the task runs at once.
        if (lastTime == 0) {
            return 0;
        }
        long gap = currentTime - lastTime;
        // With an interval of 3600000, a last fetch at 1000000 and now at 5000000, the gap 4000000
        // is at least the interval, so the wait is 0.
        if (gap >= interval) {
            return 0;
        }
        // With a last fetch at 1000000 and now at 2800000, the gap is 1800000 and the wait is
        // 3600000 − 1800000 = 1800000 ms.
        long next = interval - gap;
        // elapsedRealtime restarts at boot, so a time stored before a reboot can exceed the
        // current one; the gap is then negative and the wait is capped, e.g. last 5000000, now
        // 1000000 gives 7600000, returned as 3600000.
        if (next > interval) {
            return interval;
        }
        return next;
    }

    /**
     * 用户登录
     *
     * @param context
     * @param code
     * @param tticket
     * @param listener
     */
    public void performLogin(@NonNull Context context, final String code, String tticket, String appversion, final ResponseListener<ResponseInfo> listener) {
        // Uses the common service clients, not the passport ones, for the login call.
        lazyloadCommonService();
        LoginNet.CommonService commService = LoginAPI.isTestNow() ? commonService4test : commonService;
        // The builder receives the store itself along with the code, temporary ticket and app
        // version.
        final LoginParam param = ParamMaker.buildLoginParam(context, code, tticket, getInstance(), appversion);
        TraceUtil.addLogWithTab("performLogin Request:" + param);
        final RpcCallback<ResponseInfo> callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "onResponse: " + responseInfo);
                TraceUtil.addLogWithTab("performLogin onResponse:" + responseInfo.writeToLog());
                if (responseInfo != null) {
                    // uid and pid are saved from any non-null reply, and login listeners hear
                    // onSucc whatever the errno; the main ticket is not touched.
                    pas(LoginStore.CACHE_KEY_UID, responseInfo.getUid());
                    pas(LoginStore.CACHE_KEY_PID, responseInfo.getPid());
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(responseInfo);
                            }
                        });
                    }
                    for (LoginListeners.LoginListener loginListener : mLoginListeners) {
                        loginListener.onSucc();
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "onErrorResponse: " + throwable);
                TraceUtil.addLogWithTab("performLogin onFailure:" + throwable);
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
                // Failure notifies the caller on the UI thread and the login listeners on the RPC
                // thread; nothing cached changes.
                for (LoginListeners.LoginListener loginListener : mLoginListeners) {
                    loginListener.onFail();
                }
            }
        };

        commService.login(param, callback);
    }

    /**
     * kd token 生成
     * @param context
     * @param code
     * @param tticket
     * @param listener
     */
    @Deprecated
    public void fetchKDToken(@NonNull Context context, final String code, String tticket, final KDTokenCallback<ResponseInfo> listener) {
        // The builder returns a Pair whose two parts are both handed to the one fetchKDToken call
        // below.
        Pair<GetKDTokenParam, PostKDTokenParam> params = ParamMaker.buildGetKDTokenParam(context, code, tticket);
        GetKDTokenParam getKDTokenParam = params.first;
        PostKDTokenParam postKDTokenParam = params.second;

        lazyloadKdService();
        LoginNet.KDService kd4test = LoginAPI.isTestNow() ? kdService4test : kdService;
        kd4test.fetchKDToken(getKDTokenParam, postKDTokenParam, new RpcCallback<String>() {
            @Override
            public void onSuccess(Object o, String response) {

                Log.d(TAG, "fetchKDToken onResponse: " + response);

                try {
                    // Only the "data" object of the raw JSON matters here; the top-level code is
                    // not checked, unlike the Bundle variant.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj == null || TextUtils.isEmpty(dataObj.toString())) {
                        Log.d(TAG, "fetchKDToken dataObj is null or empty.");
                        // The listener is called on the RPC thread here and on every other path of
                        // this method, never through the UI thread.
                        listener.onFail("fetchKDToken dataObj is null or empty.");
                        return;
                    }
                    ResponseInfo info = new Gson().fromJson(dataObj.toString(), ResponseInfo.class);
                    if (info != null) {
                        // KD pid, uid and token are cached before the callback runs, so it can
                        // read them back through the static getters.
                        pas(LoginStore.CACHE_KEY_KD_PID, info.getPid());
                        pas(LoginStore.CACHE_KEY_KD_UID, info.getUid());
                        pas(LoginStore.CACHE_KEY_KD_TOKEN, info.getToken());
                        listener.onSuccess(info);
                    } else {
                        listener.onFail("ResponseInfo is null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "fetchKDToken: " + e.getMessage());
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchKDToken: onErrorResponse: " + throwable);
                Log.d(TAG, throwable.getMessage(), throwable);
                listener.onFail(throwable.getMessage());
            }
        });
    }

    public void fetchKDToken(@NonNull Context context, final String code, String tticket, final Bundle param, final ResponseListener<Object> listener) {
        // Newer KD token call: KD listeners learn success or failure, while the caller's listener
        // gets the raw response string.
        Pair<GetKDTokenParam, PostLoginKDParam> params = ParamMaker.buildLoginKDParam(context, code, tticket);
        GetKDTokenParam getKDTokenParam = params.first;
        PostLoginKDParam postKDTokenParam = params.second;

        lazyloadKdService();
        LoginNet.KDService kd4test = LoginAPI.isTestNow() ? kdService4test : kdService;
        kd4test.fetchKDToken(getKDTokenParam, postKDTokenParam, new RpcCallback<String>() {

            @Override
            public void onSuccess(Object o, final String response) {
                Log.d(TAG, "fetchKDToken onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObj = jsonObject.optJSONObject("data");

                    // -1000 stands for a missing "code" field; "200" gives 200, and "500" gives
                    // 500, which marks failure below.
                    int code = -1000;
                    String codeStr = new JSONObject(response).optString("code");
                    if (!TextUtils.isEmpty(codeStr)) {
                        code = Integer.valueOf(codeStr);
                    }

                    String msg = new JSONObject(response).optString("msg");

                    boolean success = true;
                    // Success needs a data object and a code of exactly 200; a reply with data but
                    // code 500 still counts as failure.
                    if (dataObj == null || TextUtils.isEmpty(dataObj.toString()) || code != 200) {
                        success = false;
                    }

                    TraceUtil.addLogWithTab("fetchKDToken onSuccess: " + "errno:" + codeStr + ", errmsg:" + msg);

                    if (success) {
                        ResponseInfo info = new Gson().fromJson(dataObj.toString(), ResponseInfo.class);
                        pas(LoginStore.CACHE_KEY_KD_PID, info.getPid());
                        pas(LoginStore.CACHE_KEY_KD_UID, info.getUid());
                        pas(LoginStore.CACHE_KEY_KD_TOKEN, info.getToken());
                        // Each KD listener is dispatched by type; the Bundle type is checked
                        // first, so a listener implementing both extended types gets only the
                        // Bundle callback.
                        for (LoginListeners.KDTokenListener kdTokenListener : mKDTokenListeners) {
                            if (kdTokenListener instanceof LoginListeners.KDTokenWithBundleListener) {
                                ((LoginListeners.KDTokenWithBundleListener) kdTokenListener).onSucc(info.getToken(), param);
                            } else {
                                kdTokenListener.onSucc(info.getToken());
                            }
                        }
                    } else {
                        for (LoginListeners.KDTokenListener kdTokenListener : mKDTokenListeners) {
                            if (kdTokenListener instanceof LoginListeners.KDTokenWithBundleListener) {
                                ((LoginListeners.KDTokenWithBundleListener) kdTokenListener).onFail(param);
                            } else if (kdTokenListener instanceof LoginListeners.KDTokenListenerWithErrNo) {
                                ((LoginListeners.KDTokenListenerWithErrNo) kdTokenListener).onFail(code, msg);
                            } else {
                                kdTokenListener.onFail();
                            }
                        }
                    }

                    // The caller's listener gets the raw response on the UI thread whether or not
                    // the token call succeeded, so it must read the code itself; after a JSON
                    // error it is not called at all.
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(response);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "fetchKDToken: " + e.getMessage());
                    TraceUtil.addLogWithTab("fetchKDToken Exception: " + e.getMessage());

                    // After a JSON error, listeners that take error numbers get -1000 with the
                    // exception message, and Bundle listeners get the original Bundle.
                    for (LoginListeners.KDTokenListener kdTokenListener : mKDTokenListeners) {
                        if (kdTokenListener instanceof LoginListeners.KDTokenWithBundleListener) {
                            ((LoginListeners.KDTokenWithBundleListener) kdTokenListener).onFail(param);
                        } else if (kdTokenListener instanceof LoginListeners.KDTokenListenerWithErrNo) {
                            ((LoginListeners.KDTokenListenerWithErrNo) kdTokenListener).onFail(-1000, "fetchKDToken: " + e.getMessage());
                        } else {
                            kdTokenListener.onFail();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "fetchKDToken: onErrorResponse: " + throwable);
                TraceUtil.addLogWithTab("fetchKDToken: onFailure: " + throwable);
                Log.d(TAG, throwable.getMessage(), throwable);

                // A transport failure reaches error-number listeners as -703 with the throwable's
                // text, and the caller as onFail on the UI thread.
                for (LoginListeners.KDTokenListener kdTokenListener : mKDTokenListeners) {
                    if (kdTokenListener instanceof LoginListeners.KDTokenWithBundleListener) {
                        ((LoginListeners.KDTokenWithBundleListener) kdTokenListener).onFail(param);
                    } else if (kdTokenListener instanceof LoginListeners.KDTokenListenerWithErrNo) {
                        ((LoginListeners.KDTokenListenerWithErrNo) kdTokenListener).onFail(-703, "fetchKDToken: onErrorResponse: " + throwable);
                    } else {
                        kdTokenListener.onFail();
                    }
                }
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }

            }
        });
    }

    /**
     * 乘客信息获取
     *
     * @param context
     * @param listener
     */
    public void fetchUserInfo(@NonNull Context context, final ResponseListener<UserInfo> listener) {
        lazyloadCommonService();
        LoginNet.CommonService commService = LoginAPI.isTestNow() ? commonService4test : commonService;

        // Loads the profile through the common service clients; a reply replaces the cached
        // UserInfo, and a failure leaves the old one in place.
        final LoadUserInfoParam param = ParamMaker.buildLoadUserInfoParam(context);
        TraceUtil.addLogWithTab("fetchUserInfo Request:" + param);
        final RpcCallback<UserInfo> callback = new RpcCallback<UserInfo>() {
            @Override
            public void onSuccess(Object o, final UserInfo info) {
                Log.d(TAG, "[fetchUserInfo] onResponse: " + info);
                TraceUtil.addLogWithTab("fetchUserInfo onSuccess:" + info.writeToLog());

                // The caller's runnable is posted before the save on this thread, so it may run
                // before or after the cache holds the new profile.
                if (info != null) {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(info);
                            }
                        });
                    }
                    // 保存用户信息
                    pas(LoginStore.CACHE_KEY_USER_INFO, info);
                    // User info listeners get no argument; by the time they run, getUserInfo
                    // returns the profile just saved.
                    for (LoginListeners.UserInfoListener loginListener : mUserInfoListeners) {
                        loginListener.onGetInfo();
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "[fetchUserInfo] onErrorResponse:" + throwable);
                TraceUtil.addLogWithTab("fetchUserInfo onFailure:" + throwable);
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        };

        commService.fetchUserInfo(param, callback);

    }

    public void identityAuth4Driver(@NonNull Context context, String cell, String token, String uid,String code,String passward,String countryId, int role,final ResponseListener<ResponseInfo>listener) {
        // Driver identity check; for errno 0 it fills phone, country, ticket, refresh time, uid
        // when present, and pop.
        final IdentityAuthParam param = ParamMaker.buildIdentityAuthParam(context, cell, token, uid, code, passward, countryId, role);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "identityAuth4Driver success " + responseInfo);
                TraceUtil.addLogWithTab("identityAuth4Driver success " + responseInfo.writeToLog());
                super.onSuccess(o, responseInfo);

                if (responseInfo != null) {
                    // A missing errno becomes -101, so only an explicit "0" stores anything.
                    int code = responseInfo.getErrno() == null ? -101 : Integer.valueOf(responseInfo.getErrno());
                    if (code == 0) {
                        pas(LoginStore.CACHE_KEY_PHONE, cell);
                        pas(LoginStore.CACHE_KEY_COUNTRY_CODE, countryId);
                        pas(LoginStore.CACHE_KEY_TOKEN, responseInfo.getTicket());
                        pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                        if (!TextUtils.isEmpty(responseInfo.getUid())) {
                            pas(LoginStore.CACHE_KEY_UID, responseInfo.getUid());
                        }
                        pas(CACHE_KEY_POP, responseInfo.getPop());
                    }
                    // Called directly on the RPC thread for every reply, whatever its errno.
                    if (listener != null) {
                        listener.onSuccess(responseInfo);
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "identityAuth4Driver onFailure " + throwable);
                TraceUtil.addLogWithTab("identityAuth4Driver onFailure " + throwable);
                // A failure removes the cached phone and main ticket.
                clearAll(CACHE_KEY_PHONE);
                clearAll(CACHE_KEY_TOKEN);
                super.onFailure(o, throwable);
                throwable.printStackTrace();

                if (listener != null) {
                    listener.onFail(throwable);
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "identityAuth4Driver param: " + param);
        TraceUtil.addLogWithTab("identityAuth4Driver Request: " + param);
        if (LoginAPI.isTestNow()) {
            passportService4test.identityAuth4Driver(param, callback);
        } else {
            passportService.identityAuth4Driver(param, callback);
        }
    }
    /**
     * 获取服务端验证码
     *
     * @param context
     * @param code 手机号
     * @param listener
     */
    public void fetchServerCode(@NonNull Context context, final String code, final ResponseListener<ResponseInfo> listener) {
        // Both loaders run, since the test branch uses a passport-typed client while production
        // uses the XJ client.
        lazyloadXJService();
        lazyloadPassportService();

        if (LoginAPI.isTestNow()) {
            LoginNet.PassportService commService = xjService4test;

            // The test request carries the given phone and the in-memory role field.
            GetServerCode4Test param = new GetServerCode4Test();
            param.setPhone(code);
            param.setRole(role);
            commService.getServerCode4Test(param, new RpcCallback<ResponseInfo>() {
                @Override
                public void onSuccess(Object o, final ResponseInfo responseInfo) {
                   if (responseInfo != null && listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(responseInfo);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Object o, final Throwable throwable) {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(throwable);
                            }
                        });
                    }
                }
            });
        } else {
            LoginNet.XJService commService = xjService;

            // Production builds its parameter from the context and the phone; both branches only
            // relay the reply to the UI thread.
            final GetServerCodeParam param = ParamMaker.buildGetServerCodeParam(context, code);
            TraceUtil.addLogWithTab("fetchServerCode Request: " + param);

            commService.fetchServerCode(param, new RpcCallback<ResponseInfo>() {
                @Override
                public void onSuccess(Object o, final ResponseInfo responseInfo) {
                    TraceUtil.addLogWithTab("fetchServerCode onSuccess:" + responseInfo.writeToLog());
                    if (responseInfo != null && listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(responseInfo);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Object o, final Throwable throwable) {
                    TraceUtil.addLogWithTab("fetchServerCode onFailure:" + throwable);
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail(throwable);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * One-time migration of login data from legacy preferences into this store; it moves data only
     * when every legacy piece is present and readable.
     */
    public void recoverLoginInfo(Context context) {

        Log.d("LoginStore", "[recoverLoginInfo]");
        // The version is written before any check, so even a run that stops early, such as one
        // with no legacy ticket, is never repeated.
        if (TextUtil.isEmpty(getInnerString(KEY_RECOVER_VERSION))) {
            pas(KEY_RECOVER_VERSION, SystemUtil.getVersionName());
            String token = Preferences.getInstance().getToken();
            String uid = Preferences.getInstance().getPsngrId();
            String phone = Preferences.getInstance().getPhone();

            Log.d("LoginStore", "[recoverLoginInfo] uid: " + uid + " phone: " + phone);
            // Needs the ticket, uid and phone, then a temporary ticket, then a readable user
            // record, then a KD token and pid; any missing piece returns with nothing moved.
            if (TextUtil.isEmpty(token) || TextUtil.isEmpty(uid) || TextUtil.isEmpty(phone)) {
                return;
            }

            long tempTokenTime = Preferences.getInstance().getTTokenLastTime();
            String tempToken = Preferences.getInstance().getTToken();
            if (TextUtil.isEmpty(tempToken)) {
                return;
            }
            SharedPreferences sharedPreferences = ShadowSharedPreferences.getSharedPreferences(context, "drive", Context.MODE_PRIVATE);
            String userInfoStr = sharedPreferences.getString(KEY_USER_INFO, null);
            SharedPreferences sp = ShadowSharedPreferences.getSharedPreferences(context, sSharedPrefFileName, 0);

            String userStr = sp.getString("bts_userinfo_tmp", null);
            Log.d("LoginStore", "[recoverLoginInfo] userInfo " + userStr);

            UserInfo userInfo = parse(userStr);
            if (userInfo ==  null) {
                return;
            }
            try {
                // A record lacking "token" or "pid" makes getString or getLong throw, which the
                // catch below logs, leaving nothing moved.
                JSONObject j = new JSONObject(userInfoStr);
                String kd_token = j.getString("token");
                long kdpid = j.getLong("pid");
                Log.d("LoginStore", "[recoverLoginInfo] user.pid: " + kdpid);
                if (TextUtil.isEmpty(kd_token) || TextUtil.isEmpty(String.valueOf(kdpid))) {
                    return;
                }

                pas(LoginStore.CACHE_KEY_PHONE, phone);
                pas(LoginStore.CACHE_KEY_TOKEN, token);
                pas(LoginStore.CACHE_KEY_UID, uid);
                // The legacy uid is saved as both uid and pid, and the KD pid as both KD pid and
                // KD uid.
                pas(LoginStore.CACHE_KEY_PID, uid);
                pas(LoginStore.CACHE_TMP_TOKEN, tempToken);
                pas(LoginStore.CACHE_TMP_TOKEN_LAST_TIME, tempTokenTime);
                pas(LoginStore.CACHE_KEY_KD_PID, String.valueOf(kdpid));
                pas(LoginStore.CACHE_KEY_KD_UID, String.valueOf(kdpid));
                pas(LoginStore.CACHE_KEY_KD_TOKEN, kd_token);
                pas(LoginStore.CACHE_KEY_USER_INFO, userInfo);

                // Legacy values are blanked and the "drive" file cleared only after every new key
                // is written; commit writes the clear at once.
                Preferences.getInstance().setToken("");
                Preferences.getInstance().setPsngrId("");
                Preferences.getInstance().setPhone("");
                Preferences.getInstance().setTToken("");
                Preferences.getInstance().setTTokenLastTime(-1L);
                sharedPreferences.edit().clear().commit();
                // The success marker is written last, so getRecoveryStatus shows it only after a
                // complete migration.
                pas(LoginStore.CACHE_RECOVERY_STATUS, LoginStore.STATUS_RECOVER_SUCCESS);
                Log.d("LoginStore", "[recoverLoginInfo] TEMP_TOKEN_LAST_TIME " + tempTokenTime + " KEY_KD_PID: " + kdpid);
            } catch (Exception e) {
                Log.d("LoginStore", "[recoverLoginInfo]" + e.toString());
            }
        }
    }

    /**
     * Maps a legacy user JSON string onto a UserInfo. Empty or malformed text returns null;
     * missing fields become "" or 0 through optString and optInt.
     */
    public UserInfo parse(final String json) {
        UserInfo userInfo = new UserInfo();
        if (!TextUtil.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);

                if (obj.has(NetConstant.ERROR_CODE)) {
                    userInfo.setErrno(obj.optInt(NetConstant.ERROR_CODE));
                }

                if (obj.has(NetConstant.ERROR_MSG)) {
                    userInfo.setErrmsg(obj.optString(NetConstant.ERROR_MSG));
                } else if (obj.has(NetConstant.ERROR)) {
                    userInfo.setErrmsg(obj.optString(NetConstant.ERROR));
                }

                // The "avatar" field wins; "head_url" is used only when avatar is missing or
                // empty.
                String headUrl = obj.optString("avatar");
                if (TextUtils.isEmpty(headUrl)) {
                    headUrl = obj.optString("head_url");
                }
                String nick = obj.optString("nick");
                String nickname = obj.optString("nickname");

                int level = obj.optInt("level");
                String levelName = obj.optString("levelName");
                String levelIcon = obj.optString("levelIcon");
                String pid = obj.optString("pid");
                String userLevelURL = obj.optString("userLevelURL");
                obj.optString("userWalletURL");
                String phone = obj.optString("phone");

                int gender = obj.optInt("gender");

                String sign = obj.optString("sign");
                String age = obj.optString("age");
                String trade = obj.optString("trade");
                String corp = obj.optString("corp");
                String employ = obj.optString("employ");
                String auth_state = obj.optString("auth_state");
                String auth_desc = obj.optString("auth_desc");
                String carinfo = obj.optString("carinfo");

                userInfo.setNick(nick);
                userInfo.setNickname(nickname);
                userInfo.setLevel(level);
                userInfo.setLevelName(levelName);
                userInfo.setLevelIcon(levelIcon);
                userInfo.setPid(pid);
                userInfo.setUserLevelURL(userLevelURL);
                userInfo.setPhone(phone);
                userInfo.setSign(sign);
                userInfo.setTrade(trade);
                userInfo.setCorp(corp);
                userInfo.setEmploy(employ);
                userInfo.setAuth_state(auth_state);
                userInfo.setAuth_desc(auth_desc);
                userInfo.setCarinfo(carinfo);
                userInfo.setAvatar(headUrl);

                // Gender 1 and 2 are kept as "1" and "2"; any other number, such as 0 or 3,
                // becomes "0".
                if (gender == 1) {
                    userInfo.setGender("1");
                } else if (gender == 2) {
                    userInfo.setGender("2");
                } else {
                    userInfo.setGender("0");
                }

                userInfo.setAge(age);

            } catch (Exception e) {
                userInfo.setErrno(-900);
                return null;
            }
        } else {
            userInfo.setErrno(-900);
            return null;
        }

        return userInfo;
    }

    /**
     * Replays cached state to every queue in a fixed order, user info, temporary ticket, main
     * ticket and login, then broadcasts; it makes no network call.
     */
    public void onLoginCallback() {
        Log.d("LoginStore", "[onLoginCallback]");

        for (LoginListeners.UserInfoListener loginListener : mUserInfoListeners) {
            loginListener.onGetInfo();
        }
        for (LoginListeners.TmpTokenListener loginListener : mTmpTokenListeners) {
            loginListener.onSucc(getTmpToken());
        }
        for (LoginListeners.TokenListener tokenListener : mTokenListeners) {
            tokenListener.onSucc(getToken());
        }
        for (LoginListeners.LoginListener loginListener : mLoginListeners) {
            loginListener.onSucc();
        }
        sendLoginSucessBroadcastifNeed();
    }

    /**
     * Sends the success broadcast only when a main ticket is cached; the bundle values come from
     * the cache getters, so they reflect whatever the last call stored.
     */
    public void sendLoginSucessBroadcastifNeed() {
        Log.d("LoginStore", "[sendLoginSucessBroadcastifNeed]");
        if (!TextUtils.isEmpty(LoginStore.getToken())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(LoginStore.CACHE_KEY_USER_INFO, LoginStore.getUserInfo());
            bundle.putString(LoginStore.CACHE_KEY_PHONE, LoginStore.getPhone());
            bundle.putString(LoginStore.CACHE_KEY_TOKEN, LoginStore.getToken());
            bundle.putString(LoginStore.CACHE_TMP_TOKEN, LoginStore.getTmpToken());
            bundle.putString(LoginStore.CACHE_KEY_KD_TOKEN, LoginStore.getKDToken());
            bundle.putString(LoginStore.CACHE_KEY_UID, LoginStore.getUid());
            bundle.putString(LoginStore.CACHE_KEY_PID, LoginStore.getPid());
            bundle.putString(LoginStore.CACHE_KEY_KD_PID, LoginStore.getKDPid());
            LoginBroadcastSender.sendLoginSuccessBroadcast(mContext, bundle);
        }
    }

    /**
     * 获取图片验证码
     *
     * @param context
     * @param listener
     */
    public void getCaptcha(@NonNull Context context, String phone, String token, String uid, String code, final ResponseListener<BitmapDeserializer.BitmapWapper> listener) {
        // Fetches a captcha image; the decoded wrapper goes to the listener on the UI thread, and
        // nothing is cached.
        final CaptchaGetParam param = ParamMaker.buildCaptchaGetParam(context, phone, token, uid, code);
        final RpcCallback callback = new RpcCallback<BitmapDeserializer.BitmapWapper>() {
            @Override
            public void onSuccess(Object o, final BitmapDeserializer.BitmapWapper bitmapWapper) {
                TraceUtil.addLogWithTab("getCaptcha onSuccess");
                if (bitmapWapper != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(bitmapWapper);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                TraceUtil.addLogWithTab("getCaptcha onFailure" + throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        };

        // The captcha clients are created inside lazyloadPassportService, so this one call covers
        // them.
        lazyloadPassportService();
        Log.d(TAG, "getCaptcha param: " + param);

        if (LoginAPI.isTestNow()) {
            captchaService4test.getCaptcha(param, callback);
        } else {
            captchaService.getCaptcha(param, callback);
        }
    }

    /**
     * 图片验证码验证
     * @param context
     * @param phone
     * @param token
     * @param uid
     * @param code
     * @param isLogin
     * @param countryId
     * @param role
     * @param scene
     * @param listener
     */
    public void verifyCaptcha(@NonNull Context context, String phone, String token, String uid, String code, final boolean isLogin, String countryId, int role, int scene, final ResponseListener<ResponseInfo> listener) {
        // Checks a captcha answer and relays the reply to the UI thread; no cached value changes.
        final CaptchaVerifyParam param = ParamMaker.buildCaptchaVerifyParam(context, token, phone, isLogin, uid, code, countryId, role, scene);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {
            @Override
            public void onSuccess(Object o, final ResponseInfo responseInfo) {
                Log.d(TAG, "verifyCaptcha: onResponse: " + responseInfo);
                TraceUtil.addLogWithTab("verifyCaptcha: onSuccess: " + responseInfo.writeToLog());
                if (responseInfo != null && listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(responseInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "verifyCaptcha: onErrorResponse: " + throwable);
                TraceUtil.addLogWithTab("verifyCaptcha: onFailure: " + throwable);
                throwable.printStackTrace();
                if (listener != null) {

                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }
        };

        lazyloadPassportService();
        Log.d(TAG, "verifyCaptcha param: " + param);
        TraceUtil.addLogWithTab("verifyCaptcha Request: " + param);
        if (LoginAPI.isTestNow()) {
            passportService4test.verifyCaptcha(param, callback);
        } else {
            passportService.verifyCaptcha(param, callback);
        }
    }

    /**
     * Synchronized so concurrent first calls create each client only once; production addresses
     * come from LoginAPI, test addresses are fixed strings.
     */
    private synchronized void lazyloadPassportService() {

        if (this.passportService == null) {
            this.passportService = factory.newRpcService(LoginNet.PassportService.class, LoginAPI.getPassportURL());
        }

        if (this.passportService4test == null) {
            this.passportService4test = factory.newRpcService(LoginNet.PassportService.class, "http://passport.qatest.example/passport");
        }

        if (this.passportService4ShortTimeout == null) {
            HashMap<String, String> properties = new HashMap<>();
            // 5 * 1000 gives "5000" milliseconds for each of the connection, read and write
            // timeouts.
            properties.put("rpc.http.connection.timeout", String.valueOf(5 * 1000));
            properties.put("rpc.http.read.timeout", String.valueOf(5 * 1000));
            properties.put("rpc.http.write.timeout", String.valueOf(5 * 1000));
            this.passportService4ShortTimeout = factory.newRpcService(LoginNet.PassportService.class, LoginAPI.getPassportURL(), properties);
        }
        if (this.passportService4ShortTimeouttest == null) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("rpc.http.connection.timeout", String.valueOf(5 * 1000));
            properties.put("rpc.http.read.timeout", String.valueOf(5 * 1000));
            properties.put("rpc.http.write.timeout", String.valueOf(5 * 1000));
            this.passportService4ShortTimeouttest = factory.newRpcService(LoginNet.PassportService.class, "http://passport.qatest.example/passport", properties);
        }
        if (this.captchaService == null) {
            this.captchaService = factory.newRpcService(LoginNet.CaptchaService.class, LoginAPI.getCaptchaURL());
        }

        if (this.captchaService4test == null) {
            this.captchaService4test = factory.newRpcService(LoginNet.CaptchaService.class, "http://10.94.97.101:7022/risk-pic/verification-code/img/create-get.htm");
        }
    }

    /**
     * Both KD clients get the kdHeader map filled in the constructor, so they send the same three
     * headers.
     */
    private synchronized void lazyloadKdService() {
        if (kdService == null) {
            kdService = factory.newRpcService(LoginNet.KDService.class, LoginAPI.getBaseKDURL(), kdHeader);
        }

        if (kdService4test == null) {
            kdService4test = factory.newRpcService(LoginNet.KDService.class, LoginAPI.getTestKDURL(), kdHeader);
        }
    }

    /**
     * The test client uses the passport interface and the passport test address, matching the call
     * made in fetchServerCode's test branch.
     */
    private synchronized void lazyloadXJService() {
        if (xjService == null) {
            xjService = factory.newRpcService(LoginNet.XJService.class, "http://smsgw.example");
        }

        if (xjService4test == null) {
            xjService4test = factory.newRpcService(LoginNet.PassportService.class, "http://passport.qatest.example/passport");
        }
    }

    /**
     * Loaded by performLogin and fetchUserInfo; like the other loaders, it creates each client
     * once.
     */
    private synchronized void lazyloadCommonService() {
        if (commonService == null) {
            commonService = factory.newRpcService(LoginNet.CommonService.class, "http://common.example");
        }

        if (commonService4test == null) {
            commonService4test = factory.newRpcService(LoginNet.CommonService.class, "http://common.rdtest.example/qa");
        }
    }

    /**
     * Holder class: the JVM initializes INSTANCE when getInstance first touches this class, and
     * class initialization is thread-safe without any lock here.
     */
    private static class SingleTonHolder {
        private static LoginStore INSTANCE = new LoginStore();
    }

    /**
     * Fills the request from device data and the given phone; role is fixed at 1 whatever the role
     * field holds, and the caller's callback goes straight to the RPC client, so nothing is
     * cached.
     */
    public void changePhoneNumber(Context context, Locator locator, String phone,int smsType,
                                  RpcCallback<ResponseChangePhoneNumber> callback) {
        lazyloadPassportService();
        PostChangePhoneNumber param = new PostChangePhoneNumber();
        param.cell = phone;
        param.role = 1;
        param.datatype = 1;
        param.imei = SystemUtil.getIMEI();
        param.suuid = SystemUtil.getUtDid(context);
        param.appversion = SystemUtil.getVersionName();
        param.vcode = SystemUtil.getVersionCode();
        param.channel = SystemUtil.getChannelId();
        param.model = Build.MODEL;
        param.os = Build.VERSION.RELEASE;
        param.smstype = smsType;
        // Coordinates are set only when a locator and its GeoInfo are both present; otherwise lng
        // and lat keep their defaults.
        if (locator != null) {
            GeoInfo info = locator.getGeoInfo();
            if (info != null) {
                param.lng = info.lng;
                param.lat = info.lat;
            }
        }
        param.networkType = SystemUtil.getNetworkType();
        // Map type, city id "1" and a null area are fixed values for every request.
        param.maptype = "soso";
        param.city_id = "1";
        param.area = null;
        if (LoginAPI.isTestNow()) {
            passportService4test.changePhoneNumber(param, callback);
        } else {
            passportService.changePhoneNumber(param, callback);
        }
    }

    /**
     * Passes the caller's parameter and callback straight to the passport client; no cache writes.
     */
    public void checkhangePhoneNumber(PostCheckChangePhoneNumber param,
                                      RpcCallback<ResponseCheckChangePhoneNumber> callback) {
        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.checkChangePhoneNumber(param, callback);
        } else {
            passportService.checkChangePhoneNumber(param, callback);
        }
    }

    /**
     * Same pass-through as the check call; the callback runs wherever the RPC client delivers it.
     */
    public void changePhoneNumberVerify(PostChangePhoneNumberVerify param,
                                        RpcCallback<ResponseChangePhoneNumberVerify> callback) {
        lazyloadPassportService();
        if (LoginAPI.isTestNow()) {
            passportService4test.changePhoneNumberVerify(param, callback);
        } else {
            passportService.changePhoneNumberVerify(param, callback);
        }
    }

    /**
     * 免密登录，使用验证码登录
     * @param context
     * @param phone
     * @param acode
     * @param channel
     * @param listener
     */
    public void ticketExchange(@NonNull Context context, final String phone, String acode, int channel, final ResponseListener<ResponseInfo> listener) {
        // Exchanges an auth code for a ticket over the short-timeout client; for errno 0 it caches
        // the phone, uid, ticket and refresh time.
        final TicketExchangeParam param = ParamMaker.buildTicketExchangeParam(context, phone, acode, channel);
        Log.d(TAG, "ticketExchange param: " + param);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {

            @Override
            public void onSuccess(Object o, final ResponseInfo respInfo) {
                Log.d(TAG, "ticketExchange onSuccess" + respInfo);
                TraceUtil.addLogWithTab("ticketExchange onSuccess: " + respInfo.writeToLog());
                if (respInfo != null) {
                    int code = respInfo.getErrno() == null ? -101 : Integer.valueOf(respInfo.getErrno());
                    // The cached phone comes from the reply's cell, not from the phone argument,
                    // and no pid is stored.
                    if (code == 0) {
                        // 保存手机号码、ticket, uid
                        pas(LoginStore.CACHE_KEY_PHONE, respInfo.getCell());
                        pas(LoginStore.CACHE_KEY_UID, respInfo.getUid());
                        pas(LoginStore.CACHE_KEY_TOKEN, respInfo.getTicket());
                        pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                    }

                    // The listener gets the reply on the UI thread for any errno, including ones
                    // that saved nothing.
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(respInfo);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                Log.d(TAG, "ticketExchange: onFailure: " + throwable);
                TraceUtil.addLogWithTab("ticketExchange: onFailure: " + throwable);
                throwable.printStackTrace();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(throwable);
                        }
                    });
                }
            }

        };

        lazyloadPassportService();

        if (LoginAPI.isTestNow()) {
            passportService4ShortTimeouttest.ticketExchange(param, callback);
        } else {
            passportService4ShortTimeout.ticketExchange(param, callback);
        }

    }

    /**
     * refresh token
     */
    int try_times = 0;//timeout 重试
    /**
     * Upper bound for the timeout retries in refreshToken, compared with try_times.
     */
    private static int MAX_TRY_TIME = 3;

    /**
     * Renews the main ticket. Within two minutes of the last save it returns at once and the
     * listener is never called; otherwise it calls the short-timeout client and retries only
     * timeouts.
     */
    public void refreshToken(Context context, String phone, final ResponseListener<ResponseInfo> listener) {
        if (!checkTimeExpire()) {
            // 距上次刷新不足2分钟，不需要刷新
            return;
        }

        final TicketRefreshParam param = ParamMaker.buildTicketRefreshParam(context, phone);
        Log.d(TAG, "TicketRefreshParam param: " + param);
        final RpcCallback callback = new RpcCallback<ResponseInfo>() {

            @Override
            public void onSuccess(Object o, final ResponseInfo respInfo) {
                super.onSuccess(o, respInfo);
                Log.d(TAG, "refreshToken onSuccess" + respInfo);
                TraceUtil.addLogWithTab("refreshToken onSuccess: " + respInfo.writeToLog());
                if (respInfo != null) {
                    // For errno 0 the new ticket and a fresh refresh time replace the cached ones;
                    // other errno values leave them as they are.
                    int code = respInfo.getErrno() == null ? -101 : Integer.parseInt(respInfo.getErrno());
                    if (code == 0) {
                        pas(LoginStore.CACHE_KEY_TOKEN, respInfo.getTicket());
                        pas(LoginStore.CACHE_KEY_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));
                    }
                }
                // The listener is called on the RPC thread with the reply, even a null one.
                if (listener != null) {
                    listener.onSuccess(respInfo);
                }
            }

            @Override
            public void onFailure(Object o, final Throwable throwable) {
                super.onFailure(o, throwable);
                Log.d(TAG, "refreshToken: onFailure: " + throwable);
                TraceUtil.addLogWithTab("refreshToken: onFailure: " + throwable);

                // Only a SocketTimeoutException leads to a retry; the same parameter and this same
                // callback object are reused, so the shared counter keeps counting.
                if (throwable instanceof SocketTimeoutException) {
                    if (try_times < MAX_TRY_TIME) {
                        try_times++;
                        if (LoginAPI.isTestNow()) {
                            passportService4ShortTimeouttest.ticketRefresh(param, this);
                        } else {
                            passportService4ShortTimeout.ticketRefresh(param, this);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(throwable);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(throwable);
                    }
                }
            }

        };

        lazyloadPassportService();
        // 每次刷新重新计算重试次数
        try_times = 1;

        // try_times is set to 1 just above, so with MAX_TRY_TIME 3: first timeout, counter 2,
        // retry; second, 3, retry; third, 3 < 3 fails, onFail. Three attempts in all.
        if (LoginAPI.isTestNow()) {
            passportService4ShortTimeouttest.ticketRefresh(param, callback);
        } else {
            passportService4ShortTimeout.ticketRefresh(param, callback);
        }

    }

    /**
     * True when more than TOKEN_EXPIRE_TIME has passed since the stored refresh time: saved at
     * 1000000, now 1100000 gives 100000, which is not over 120000, so false; at 1200001 the gap is
     * 200001, so true.
     */
    private boolean checkTimeExpire() {
        long curTime = System.currentTimeMillis();
        long timeRefreshToken = getTokenRefreshTime();
        if (curTime - timeRefreshToken > TOKEN_EXPIRE_TIME) {
            return true;
        }
        return false;
    }
}
