/*
 * Runs an app self-upgrade flow as a single shared object. An init call, either delayed or
 * immediate, sets up utilities and queries a remote toggle through CubeRequester. It then checks a
 * request interval and fetches update info through UpgradeRequester. The result goes to mCallback,
 * which by default shows an upgrade dialog, downloads through UpgradeDownloadManager, retries
 * failures on a main-thread handler and reports events through OmegaHelper. The ids, force flag,
 * failure count and tracking map are shared by all these steps, and UpgradeSpManager keeps the
 * dismiss time, the grey-shown version and the finished-upgrade record across launches.
 */
package com.didichuxing.upgrade.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.didichuxing.download.engine.load.FileProvider;
import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.DownloadEntity;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.common.ParameterHelper;
import com.didichuxing.upgrade.common.UpgradeSpManager;
import com.didichuxing.upgrade.notify.NotificationHelper;
import com.didichuxing.upgrade.report.OmegaHelper;
import com.didichuxing.upgrade.request.CubeRequester;
import com.didichuxing.upgrade.request.UpgradeRequester;
import com.didichuxing.upgrade.util.GoogleUtils;
import com.didichuxing.upgrade.util.SystemUtil;
import com.didichuxing.upgrade.util.ToastUtil;
import com.didichuxing.upgrade.util.UpLogger;
import com.didichuxing.upgrade.util.Utils;
import com.didichuxing.upgrade.view.DialogHelper;
import com.didichuxing.upgrade.view.IUpgradeDialog;
import com.didichuxing.upgrade.view.UpgradeDialog;
import com.didiglobal.booster.instrument.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpgradeSDK {

    private static final String TAG = "UpgradeSDK";

    /**
     * Delay before each re-issued download, posted on the main-looper handler in onDownloadFailed:
     * 3 * 1000 = 3000 ms.
     */
    private static final long RETRY_DOWNLOAD_INTERVAL = 3 * 1000;
    //默认延迟访问网络时间 30s
    private static final long DEFAULT_DELAY_TIME = 30 * 1000;
    //最小剩余空间， 100M
    private static final int MINIUM_SPACE_SIZE = 100 * 1024 * 1024;

    /**
     * Created on the first getInstance call and reused afterwards, so every field below is shared
     * by all callers and callbacks.
     */
    private static UpgradeSDK instance;
    private UpgradeSDK() {
    }
    public static UpgradeSDK getInstance() {
        if (null == instance) {
            instance = new UpgradeSDK();
        }
        return instance;
    }

    // 上下文
    Context context;
    // Handler
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set from response.apkUrl when the user confirms, and read only by the report threads to
     * resolve the download IP.
     */
    String targetUrl;
    // 是否是强更
    boolean isForceUpdate = false;

    /**
     * taskId, versionId and updateType are copied from the response in onRequestSuccess, then
     * reused in every tracking map and persisted on patch success; updateType 2 selects the
     * once-per-version grey rule.
     */
    int taskId ;
    int versionId ;
    int updateType ;
    long timeStart; // 开始下载的时间，用于统计下载耗时
    /**
     * Kept after confirm so a retry can re-issue the same download; if it is still null when a
     * retry is due, the failure is escalated as error 1.
     */
    DownloadEntity entity; // 下载实体类

    /**
     * Starts empty and gets task_id, version_id and update_type in onRequestSuccess, so events
     * tracked before that carry no ids; the report threads copy it with putAll rather than adding
     * to it.
     */
    Map<String, Object> DEFAULT_MAP = new HashMap<>();

    /**
     * Passed to showUpgradeDialog; its callbacks turn user actions into downloads, persisted
     * timestamps and tracking events.
     */
    UpgradeDialog.DialogListener upgradeDialogListener = new UpgradeDialog.DialogListener() {
        @Override
        public void onClickConfirm(UpdateResponse response) {
            if (null == response) {
                return;
            }
            // A fresh entity is parsed on each confirm and replaces the field that retries read.
            entity = DownloadEntity.parseResponseToEntity(response);
            UpLogger.d(TAG, "click confirm : file url = " + entity.downloadUrl);

            Map<String, Object> map = new HashMap<>();
            map.put("task_id", taskId);
            map.put("version_id", versionId);
            map.put("update_type", updateType);
            map.put("download_type", entity.isApk ? 1 : 2);
            OmegaHelper.getInstance().trackEvent("appupdate_alert_update_ck", map);
            targetUrl = response.apkUrl;
            // Play Store URLs are handed off to the store, so no download, notification or toast
            // happens on this branch.
            if (GoogleUtils.needToGooglePlay(response.apkUrl)) {

                GoogleUtils.toGooglePlay(context, response.apkUrl, true);

            }else {
                // Non-forced updates move progress to the notification bar; forced ones keep the
                // dialog open because onDownloadProgress refreshes it.
                if (!response.isForce){
                    DialogHelper.getInstance().hideUpgradeDialog();
                    NotificationHelper.getInstance().sendDownloadingNotify(context);
                }

                // mCallback is passed rather than DEFAULT_CALLBACK, so progress and failures reach
                // an external callback if one was set.
                UpgradeDownloadManager.getInstance().downloadFile(context,entity, mCallback);

                ShadowToast.show(Toast.makeText(context, R.string.click_to_download, Toast.LENGTH_SHORT));

            }
        }

        @Override
        public void onClickIgnore() {
            DialogHelper.getInstance().hideUpgradeDialog();
            UpLogger.d(TAG, "click ignore");
            OmegaHelper.getInstance().trackEvent("appupdate_alert_ignore_ck", DEFAULT_MAP);

            // Only a non-forced dismissal stores the time that isEnoughIntervalTime later compares
            // against, which suppresses delayed checks until the server interval passes.
            if (!isForceUpdate) {
                long currentTimeMillis = System.currentTimeMillis();
                UpLogger.d(TAG, "set show dialog time = " + currentTimeMillis);
                UpgradeSpManager.getInstance(context).setLong("key_update_interval", currentTimeMillis);
            }

        }

        @Override
        public void onDismiss() {
            UpLogger.d(TAG, "dialog dismiss");
        }

        @Override
        public void onShow() {
            UpLogger.d(TAG, "dialog show");
            OmegaHelper.getInstance().trackEvent("appupdate_alert_sw", DEFAULT_MAP);
            // 灰度升级时记录已展示弹窗的版本
            if (updateType == 2){
                String currentVersionName = SystemUtil.getVersionName(context);
                UpgradeSpManager.getInstance(context).setString("key_last_version", currentVersionName);
            }
        }
    };

    /**
     * 内建的升级回调
     */
    private IUpgradeCallback DEFAULT_CALLBACK = new IUpgradeCallback() {
        @Override
        public void onRequestSuccess(boolean isImmediately, UpdateResponse response) {
            UpLogger.d(TAG, "onRequestSuccess ");
            // On the delayed path, requestSucceed does not call needUpgrade, so this is where that
            // path first filters the response.
            if (needUpgrade(response, isImmediately)) {
                isForceUpdate = response.isForce;
                taskId = response.taskId;
                versionId = response.versionId;
                updateType = response.updateType;

                // Overwrites the shared map so that later dialog, download and retry events are
                // tagged with this response's ids.
                DEFAULT_MAP.put("task_id", taskId);
                DEFAULT_MAP.put("version_id", versionId);
                DEFAULT_MAP.put("update_type", updateType);
                OmegaHelper.getInstance().trackEvent("appupdate_request_need_update", DEFAULT_MAP);

                DialogHelper.getInstance().showUpgradeDialog(context, response, upgradeDialogListener);
            } else {
                UpLogger.d(TAG, "当前已是最新版本，无需升级");
            }

        }

        @Override
        public void onRequestFailed(int errorCode) {
            UpLogger.d(TAG, "onRequestFailed errorCode = " + errorCode);
            Map<String, Object> map = new HashMap<>();
            map.put("error_code", errorCode);
            OmegaHelper.getInstance().trackEvent("appupdate_request_fail", map);

        }

        @Override
        public void onDownloadStart() {
            UpLogger.d(TAG, "onDownloadStart ");
            // Reports progress 0 first so the dialog or notification appears before any real
            // progress, then stamps the start time used for time_long.
            onDownloadProgress(0);
            timeStart = System.currentTimeMillis();
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (isForceUpdate) {
                // 强更头部展示下载中的 dialog
                DialogHelper.getInstance().refreshUpdateDialog(progress);
            } else {
                // 非强更通知栏展示下载状态
               NotificationHelper.getInstance().refreshLoadingNotify(context, progress);
            }
        }

        @Override
        public void onDownloadSuccess() {
            UpLogger.d(TAG, "onDownloadSuccess ");
            // A success resets the consecutive failure count, so the next download gets the full
            // retry budget.
            failedCount = 0;
            // Reporting runs on its own thread; it reads the phone, network, operator and download
            // IP, and it reads the shared fields when the thread runs rather than when it is
            // started.
            new Thread("UpgradeSDK-report") {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.putAll(DEFAULT_MAP);
                    if (null != UpgradeConfig.iGetPhone) {
                        map.put("phone",UpgradeConfig.iGetPhone.getPhone());
                    }
                    map.put("time_long", System.currentTimeMillis() - timeStart);
                    map.put("network", SystemUtil.getNetworkType());
                    map.put("operator", SystemUtil.getOperators(context.getApplicationContext()));
                    map.put("ip", SystemUtil.getDownloadIp(targetUrl));
                    OmegaHelper.getInstance().trackEvent("appupdate_download_success", map);
                }
            }.start();
        }

        @Override
        public void onDownloadFailed(final int errorCode, final String errorReason) {
            // Counts consecutive failures. With RETRY_TIMES 2, failures 1 and 2 schedule retries
            // and failure 3 gives up. Error code 4, which shows the low-space toast, gives up at
            // once regardless of the count.
            ++failedCount;
            if (failedCount > UpgradeConfig.RETRY_TIMES || errorCode == 4) {

                if (errorCode == 4) {

                    ToastUtil.showShort(context, context.getString(R.string.space_not_enough));

                }

                UpLogger.d(TAG, "onDownloadFailed errorCode = " + errorCode + "  error reason = " + errorReason);
                // 下载出错,移除通知栏通知和下载dialog
                NotificationHelper.getInstance().removeLoadingNotify(context);
                DialogHelper.getInstance().hideUpgradeDialog();

                // 上报下载失败
                new Thread("UpgradeSDK-report") {
                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("error_code", errorCode);
                        map.put("version_id", versionId);
                        map.put("task_id", taskId);
                        map.put("update_type", updateType);
                        map.put("error_reason", errorReason);
                        if (null != UpgradeConfig.iGetPhone) {
                            map.put("phone",UpgradeConfig.iGetPhone.getPhone());
                        }
                        map.put("time_long", System.currentTimeMillis() - timeStart);
                        map.put("network", SystemUtil.getNetworkType());
                        map.put("operator", SystemUtil.getOperators(context.getApplicationContext()));
                        map.put("ip", SystemUtil.getDownloadIp(targetUrl));
                        OmegaHelper.getInstance().trackEvent("appupdate_download_fail", map);
                    }
                }.start();

                // Reset after giving up so a later download starts from zero.
                failedCount = 0;
            } else {
                // 下载失败，进行 retry
                UpLogger.d(TAG, "onRetry ---  retry times = " + failedCount);
                // The recursive call increments failedCount again, so a missing entity keeps
                // recursing until the limit is passed. For example, with RETRY_TIMES 2 and a count
                // of 1, the next call reaches 2 and recurses, and the one after reaches 3 and
                // reports code 1.
                if (null == entity) {
                    onDownloadFailed(1, "retry but the entity is null.");
                    return;
                }
                UpLogger.d(TAG, "start retry . errorCode = " + errorCode + "  error reason = " + errorReason);
                // Runs on the main looper after 3000 ms; the retry reuses the stored entity and
                // mCallback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeDownloadManager.getInstance().downloadFile(context, entity, mCallback);
                        Map<String, Object> map = new HashMap<>();
                        map.putAll(DEFAULT_MAP);
                        map.put("retry_reason", errorReason);
                        // failedCount is read when the runnable runs, which is after the increment
                        // that scheduled it.
                        map.put("retry_times", failedCount);
                        OmegaHelper.getInstance().trackEvent("appupdate_download_retry", map);
                    }
                }, RETRY_DOWNLOAD_INTERVAL);
            }
        }

        @Override
        public void onPatchStart() {
            UpLogger.d(TAG, "onPatchStart ");
        }

        @Override
        public void onPatchFailed(int errorCode) {
            UpLogger.d(TAG, "onPatchFailed errorCode = " + errorCode);
            // 升级失败，移除通知栏,隐藏dialog
            NotificationHelper.getInstance().removeLoadingNotify(context);
            DialogHelper.getInstance().hideUpgradeDialog();

            // The patch-failure report carries only the ids and the error code, unlike the
            // download reports, which add network details.
            Map<String, Object> map = new HashMap<>();
            map.put("error_code", errorCode);
            map.put("version_id", versionId);
            map.put("task_id", taskId);
            map.put("update_type", updateType);
            OmegaHelper.getInstance().trackEvent("appupdate_patch_fail", map);
        }

        @Override
        public void onPatchSuccess(File file) {
            String filePath = file.getAbsolutePath();
            UpLogger.d(TAG, "onPatchSuccess file = " + filePath);
            // 移除通知栏
            NotificationHelper.getInstance().removeLoadingNotify(context);
            // 通知栏展示可安装
            NotificationHelper.getInstance().sendInstallNotify(context, filePath);

            // A forced update keeps its dialog and switches its button to the downloaded file;
            // otherwise the dialog is hidden and only the install notification remains.
            if (isForceUpdate) {
                DialogHelper.getInstance().refreshUpdateDialogButton(isForceUpdate, filePath);
            }else {
                DialogHelper.getInstance().hideUpgradeDialog();

            }

            // 缓存升级内容到本地
            UpgradeSpManager spManager = UpgradeSpManager.getInstance(context);
            // Persists the ids together with the current version code; on a later start,
            // reportUpgradeState sees a higher version code and reports the completed upgrade.
            spManager.setInt("key_task_id", taskId);
            spManager.setInt("key_version_id", versionId);
            spManager.setInt("key_update_type", updateType);

            spManager.setInt("key_app_version", SystemUtil.getVersionCode());
        }
    };

    /**
     * 用于回调升级页面的回调， 初始值为 DEFAULT_CALLBACK，若外部业务设置此回调，则回调至外部
     */
    IUpgradeCallback mCallback = DEFAULT_CALLBACK;

    /**
     * hasInit makes initUtils run only once. isProcessing stays true from SyncInit until the
     * request resolves or is skipped. isInitPending covers the delayed-start window.
     */
    private boolean hasInit = false;
    private boolean isProcessing = false;
    private boolean isInitPending = false;
    // 下载失败次数，用于重试
    int failedCount = 0;

    /**
     * Must run on the main thread with the context stored first, because reportUpgradeState, the
     * interval check and all later callbacks read this.context. Only delayed starts report the
     * previous upgrade state. The toggle's interval is forwarded to requestUpgradeInfo, and the
     * status argument is not used.
     */
    private void SyncInit(final Context context, final boolean immediately) {
        this.context = context;
        initUtils(context);

        if (!immediately) {
            // 上报升级状态
            reportUpgradeState();
        }

        isProcessing = true;

        CubeRequester.requestCubeToggle(context, new CubeRequester.CubeCallback() {
            @Override
            public void onSuccess(int status, int interval) {
                requestUpgradeInfo(context, interval, immediately);
            }

            @Override
            public void onFailed(int errorCode) {
                UpLogger.d(TAG, "request cube failed. errorCode = " + errorCode);
                isProcessing = false;
                if (immediately) {
                    // Posted to the main-looper handler so the requesting dialog and the toast are
                    // touched on the main thread; only an immediate check shows anything to the
                    // user.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.getInstance().hideRequestingDialog();
                            ToastUtil.showShort(context, context.getString(R.string.no_need_upgrade_tips));
                        }
                    });
                }
            }
        });
    }


    /**
     * 初始化升级SDK，SDK会延迟 delayTime 开始访问网络，然后采用异步形式执行升级
     * 
     * @param context 当前上下文环境
     * @param delayTime 延迟时间，用于控制SDK发起网络请求的延迟
     */
    public void AsyncInit(final Context context, long delayTime) {
        // isProcessing is set only when SyncInit runs, so isInitPending covers the delay
        // window before it.
        if (isProcessing || isInitPending) {
            // A second delayed init while one is pending or running is dropped rather than queued.
            UpLogger.d(TAG, "initializing --- ");
            return;
        }
        // Set before posting so calls made during the delay are rejected by the check above.
        isInitPending = true;
        initUtils(context);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared just before SyncInit sets isProcessing; both run on the main thread, so
                // there is no window in which neither flag is set.
                isInitPending = false;
                SyncInit(context, false);
            }
        }, delayTime);
    }

    /**
     * 初始化升级SDK，SDK会延迟30s开始访问网络，然后采用异步形式执行升级
     * 
     * @param context 当前上下文环境
     */
    public void AsyncInit(final Context context) {
        AsyncInit(context, DEFAULT_DELAY_TIME);
    }

    /**
     * 由于业务方再比如像 用户点击检查更新按钮触发SDK检查更新的场景下，无需延迟，立刻访问接口进行更新
     * 
     * @param context 当前上下文环境
     * @param needShowRequestingDialog 如果需要展示请求弹窗，则需要
     */
    public void AsyncInitImmediately(final Context context, boolean needShowRequestingDialog) {

        // While a download runs, a manual check only shows a toast; it also clears isProcessing so
        // a later check is not blocked.
        if (UpgradeDownloadManager.getInstance().isDownloading()) {

            ToastUtil.showShort(context, context.getString(R.string.downloading_tips));
            isProcessing = false;
            return;
        }

        // Unlike AsyncInit, this path does not check isInitPending, so a manual check can start
        // during a pending delayed init.
        if (isProcessing) {
            return;
        }

        // Shown before the request is posted; it is hidden on request success or failure, or on
        // toggle failure.
        if (needShowRequestingDialog) {
            DialogHelper.getInstance().showRequestingDialog(context);
        }

        initUtils(context);

        // Posted to the main looper so SyncInit and its context assignment happen on the main
        // thread even when the caller is not on it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SyncInit(context, true);
            }
        });

    }

    /**
     * 释放资源
     */
    public void onDestroy() {
        // Clears the context and the flags so that a later init starts over; hasInit is not reset,
        // so initUtils will not run again.
        this.context = null;
        isProcessing = false;
        isForceUpdate = false;
        DialogHelper.getInstance().hideRequestingDialog();
        DialogHelper.getInstance().hideUpgradeDialog();
    }

    /**
     * 检测上次升级是否完成，如果已完成，则上报升级状态
     */
    private void reportUpgradeState() {
        // Reads the record that onPatchSuccess writes.
        UpgradeSpManager spManager = UpgradeSpManager.getInstance(context);

        // 缓存的升级内容
        int lastTaskId = spManager.getInt("key_task_id", 0);
        int lastVersionId = spManager.getInt("key_version_id", 0);
        int lastUpdateType = spManager.getInt("key_update_type", 0);

        // 如果查询出上次的升级状态还存在，则上报上次的升级状态
        int lastAppVersion = spManager.getInt("key_app_version", 0);
        int currentAppVersion = SystemUtil.getVersionCode();
        // Reports only when ids were saved and the app has since moved to a higher version code.
        // For example, a saved 100 against a current 101 reports once, zeroes the ids and stores
        // 101, so the same upgrade is not reported again.
        if (lastTaskId != 0 && lastVersionId != 0 && lastAppVersion < currentAppVersion) {
            Map<String, Object> map = new HashMap<>();
            map.put("version_id", lastVersionId);
            map.put("task_id", lastTaskId);
            map.put("update_type", lastUpdateType);
            OmegaHelper.getInstance().trackEvent("appupdate_init_first_start", map);

            spManager.setInt("key_task_id", 0);
            spManager.setInt("key_version_id", 0);
            spManager.setInt("key_update_type", 0);
            spManager.setInt("key_app_version", currentAppVersion);
        }
    }

    /**
     * 是否开启Log   测试包在application 的 onCreate 设置为 true, 正式包设置为 false;
     * 
     * @param enable 设置为 true, 则对外输出Log，false 则不输出
     */
    public void enableLog(boolean enable) {
        UpLogger.setCanLogger(enable);
    }

    /**
     * 开始下载文件，接口简化使用, 在外部业务方提供downloadUrl 也可使用此方法
     *
     * @param context
     * @param response 若使用些方法，业务上不需要调用 start download
     * @param callback 不使用内置Dialog时，需要设置callback
     */
    public void startDownloadFile(Context context, UpdateResponse response, IUpgradeCallback callback) {



        // Bypasses the dialog and mCallback; the parsed entity is local, so the field that
        // DEFAULT_CALLBACK retries from is not updated.
        DownloadEntity entity = DownloadEntity.parseResponseToEntity(response);

        UpgradeDownloadManager.getInstance().downloadFile(context, entity, callback);
    }

    /**
     * These setters write static UpgradeConfig fields that take effect on later requests and
     * reports; for example, iGetPhone is read by the download report threads here.
     */
    public void setNotifyParams(UpgradeConfig.IGetNotifyParams iGetNotifyParams) {
        UpgradeConfig.iGetNotifyParams = iGetNotifyParams;
    }

    public void setCustomUpgradeDialog(IUpgradeDialog iUpgradeDialog) {
        UpgradeConfig.iUpgradeDialog = iUpgradeDialog;
    }

    public void setChannel(String channel) {
        UpgradeConfig.channel = channel;
    }

    public void setLatitude(UpgradeConfig.IGetLatitude iGetLatitude) {
        UpgradeConfig.iGetLatitude = iGetLatitude;
    }

    public void setLongitude(UpgradeConfig.IGetLongitude iGetLongitude) {
        UpgradeConfig.iGetLongitude = iGetLongitude;
    }

    public void setCityCode(UpgradeConfig.IGetCityId iGetCityId) {
        UpgradeConfig.iGetCityId = iGetCityId;
    }

    public void setAppLanguage(UpgradeConfig.IGetLanguage iGetLanguage) {
        UpgradeConfig.iGetLanguage = iGetLanguage;
    }

    public void setPhoneNumber(UpgradeConfig.IGetPhone iGetPhone) {
        UpgradeConfig.iGetPhone = iGetPhone;
    }

    public void setDiDiToken(UpgradeConfig.IGetDidiToken iGetDidiToken) {
        UpgradeConfig.iGetDidiToken = iGetDidiToken;
    }

    public void setUid(UpgradeConfig.IGetUid iGetUid) {
        UpgradeConfig.iGetUid = iGetUid;
    }

    public void setBusinessName(UpgradeConfig.IGetBusinessName iGetBusinessName) {
        UpgradeConfig.iGetBusinessName = iGetBusinessName;
    }

    public void setBusinessId(UpgradeConfig.IGetBusinessId iGetBusinessId) {
        UpgradeConfig.iGetBusinessId = iGetBusinessId;
    }

    /**
     * 设置自定义参数
     * 
     * @param customParam
     */
    public void setCustomParams(Map<String, String> customParam) {
        UpgradeConfig.customParam = customParam;
    }

    public void setHost(String host) {
        UpgradeConfig.host = host;
    }

    /**
     * Passing null restores the built-in callback instead of leaving no callback.
     */
    public void setUpgradeCallback(IUpgradeCallback callback) {
        if (null == callback) {
            callback = DEFAULT_CALLBACK;
        }
        mCallback = callback;
    }

    /**
     * Values outside 0 to 5 are ignored, and the previous retry count stays in effect.
     */
    public void setDownloadRetryTimes(int times) {
        if (times < 0 || times > 5) {
            return;
        }
        UpgradeConfig.RETRY_TIMES = times;
    }

    /**
     * Runs at most once for the singleton, using the application context for the utilities and the
     * download storage directory.
     */
    private void initUtils(Context context) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        SystemUtil.init(context.getApplicationContext());
        Utils.init(context.getApplicationContext());

        // 初始化下载协议的文件存储目录
        FileProvider.getInstance().intDownloadFileStorage(context);

    }

    /**
     * 执行访问接口操作
     * 
     * @param context 当前上下文环境
     * @param interval 请求升级接口间隔时间（判断本地时间和上次请求时间间隔）
     * @param immediately 是否立即请求
     */
    private void requestUpgradeInfo(final Context context, int interval,final boolean immediately) {
        // Delayed checks stop here when the server interval has not passed since the last
        // dismissal, and isProcessing is cleared so a later init can run; immediate checks skip
        // this test.
        if (!immediately && !isEnoughIntervalTime(interval)) {
            isProcessing = false;
            return;
        }

        ParameterHelper.getInstance().initParameter(context);
        Map<String, String> param = ParameterHelper.getInstance().getParam();

        new UpgradeRequester(param, new UpgradeRequester.RequestCallback() {
            @Override
            public void requestSucceed(UpdateResponse response) {
                isProcessing = false;
                DialogHelper.getInstance().hideRequestingDialog();
                // Low free space wins over everything else: even a needed upgrade only produces a
                // toast.
                if (!Utils.checkFreeSpace(MINIUM_SPACE_SIZE)) {
                    ToastUtil.showShort(context, context.getString(R.string.space_not_enough));
                } else if (immediately && !needUpgrade(response,immediately)){
                    ToastUtil.showShort(context, context.getString(R.string.no_need_upgrade_tips));
                } else {
                    mCallback.onRequestSuccess(immediately, response);
                }

            }

            @Override
            public void requestFailed(int errorCode) {
                // The callback sees the failure before the flags and the requesting dialog are
                // reset.
                mCallback.onRequestFailed(errorCode);
                isProcessing = false;
                DialogHelper.getInstance().hideRequestingDialog();
                if (immediately) {
                    ToastUtil.showShort(context, context.getString(R.string.no_need_upgrade_tips));
                }
            }
        }).requestUpgradeInfo();

        // Tracked once the request has been issued, whatever its outcome.
        OmegaHelper.getInstance().trackEvent("appupdate_request_start");
    }

    /**
     * 在非立即升级下，判断是否满足请求升级的时间间隔,当前时间-上次升级的时间 与 Server配置的时间间隔 进行对比
     */
    private boolean isEnoughIntervalTime(int interval) {
        // A zero or negative interval from the toggle falls back to 6 * 60 * 60 = 21,600 seconds.
        if (interval <= 0) {
            interval = 6 * 60 * 60; // 默认6小时
        }

        long targetInterval = interval * 1000;
        UpgradeSpManager spManager = UpgradeSpManager.getInstance(context);
        // The stored value is written only when a non-forced dialog is ignored; when it is absent,
        // 0 makes the elapsed time equal to the current time, so the check passes.
        long lastTime = spManager.getLong("key_update_interval", 0L);
        UpLogger.d(TAG, "last show dialog time = " + lastTime);

        boolean isEnough = true;
        long currentTime = System.currentTimeMillis();
        long localInterval = currentTime - lastTime;
        // For example, a dismissal 2 hours ago against the 6-hour default gives 7,200,000 <
        // 21,600,000 ms, so the request is skipped.
        if (localInterval < targetInterval) {
            isEnough = false;
            UpLogger.d(TAG, "not enough interval time. local interval = " + localInterval + "  server interval = " + targetInterval);
        }

        return isEnough;
    }

    /**
     * 是否需要升级:
     *      1. 是否有数据
     *      2. 服务端标记需要升级
     *      3. 升级地址 非空
     *      4. 升级内容 非空
     *      5. MD5 非空
     *      6. 灰度模式下当前版本未展示过升级弹窗
     */
    final boolean needUpgrade(UpdateResponse response, boolean immediately) {

        // Either a full APK URL or a patch URL is enough, but the button text, title, description
        // and MD5 must all be present, and the grey rule must allow the check.
        return null != response
                && response.needUpdate
                && (!TextUtils.isEmpty(response.apkUrl) || !TextUtils.isEmpty(response.patchUrl))
                && !TextUtils.isEmpty(response.updateBtn)
                && !TextUtils.isEmpty(response.updateTitle)
                && !TextUtils.isEmpty(response.updateDesc)
                && !TextUtils.isEmpty(response.apkMD5)
                && isVersionAllowInGrey(immediately, response.updateType);
    }


    /**
     * 当前版本是否在灰度策略范围内
     */
    private boolean isVersionAllowInGrey(boolean immediately, int type) {
        // Manual checks and updates whose type is not 2 ignore the grey rule.
        if (immediately) {
            return true;
        }

        if (type != 2) {
            return true;
        }

        String lastVer = UpgradeSpManager.getInstance(context).getString("key_last_version", "");
        String currentVer = SystemUtil.getVersionName(context);
        // Once onShow has stored the current version name, delayed checks on that version are
        // refused until the app version changes.
        if (lastVer.equals(currentVer)) {
            UpLogger.d(TAG, "The current version has show upgrade dialog in grey-upgrade mode.");
            return false;
        }

        return true;
    }
}
