/*
 * Shows the upgrade prompt through one shared instance, keeping at most one upgrade dialog and one
 * plain loading dialog referenced at a time. showUpgradeDialog first dismisses both, then checks
 * the response and the context, and prefers the dialog set in UpgradeConfig.iUpgradeDialog. If any
 * step of that custom dialog throws, it falls back to the built-in UpgradeDialog. The dialog it
 * shows is kept in a field so that later download progress and the install button can be pushed to
 * it, and these updates do nothing unless that dialog is still showing.
 */
package com.didichuxing.upgrade.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.sdk.UpgradeConfig;
import com.didichuxing.upgrade.util.UpLogger;

/**
 * 1、主要职责：dialog的展示和切换、dialog内容赋值、按钮事件响应、相关view显示相关封装(比如进度条dialog：标题、描述、进度条等)
 * <p>
 * 2、使用说明：调用showUpgradeDialog方法，传入对应的UpdateResponse和对应的DialogListener；
 * 若外部设置了自定义dialog（UpgradeConfig.iUpgradeDialog），优先展示自定义dialog，失败时展示默认dialog
 * 3、dialog关闭时机： 强更dialog不可以取消（back键不可以dismiss Dialog）
 *
 */
public class DialogHelper {

    private static final String TAG = "UpgradeSDK_Dialog";

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    public static DialogHelper getInstance() {
        return SingleHolder.instance;
    }

    private static class SingleHolder {
        private static DialogHelper instance = new DialogHelper();
    }

    /**
     * The dialog shown most recently, custom or default; refresh and hide calls go to it, and each
     * showUpgradeDialog call replaces it.
     */
    private IUpgradeDialog upgradeDialog = null;

    public void showUpgradeDialog(Context context, UpdateResponse response, UpgradeDialog.DialogListener listener) {
        // Clearing both dialogs first keeps a new prompt from stacking on an old one, and this
        // runs even when the checks below return without showing anything.
        hideRequestingDialog();
        hideUpgradeDialog();

        if (response == null) {
            return;
        }

        if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // A dialog window needs an Activity token, so with an application context nothing is shown
        // and the case is only logged.
        if (context instanceof Application) {
            UpLogger.e(TAG, "context is application, can not show a upgradeDialog");
            return;
        }

        if (UpgradeConfig.iUpgradeDialog != null) {
            // A false result means the custom dialog threw somewhere between init and show, so the
            // built-in dialog is shown instead.
            if (!showCustomDialog(response, listener)) {
                showDefaultDialog(context, response, listener);
            }
        } else {
            showDefaultDialog(context, response, listener);
        }
    }

    private boolean showCustomDialog(UpdateResponse response, UpgradeDialog.DialogListener listener) {
        UpLogger.d(TAG, "showCustomDialog");
        try {
            // Assigned before the calls so that, on success, progress and install updates reach
            // the custom dialog.
            upgradeDialog = UpgradeConfig.iUpgradeDialog;
            upgradeDialog.onInit(response);
            upgradeDialog.onBindListener(listener);
            upgradeDialog.onShow();

            // An already downloaded package lets the dialog offer installation at once; this is
            // called after onShow.
            if (response.oldApk != null) {
                UpLogger.d(TAG, "old apk exists, show install btn.");
                upgradeDialog.showInstallBtn(response.isForce, response.oldApk.getAbsolutePath());
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            UpLogger.d(TAG, "showCustomDialog failed :" + ex.getMessage());
        }
        return false;
    }

    private void showDefaultDialog(Context context, UpdateResponse response, UpgradeDialog.DialogListener listener) {
        UpLogger.d(TAG, "showDefaultDialog");
        try {
            upgradeDialog = new UpgradeDialog(context);
            upgradeDialog.onInit(response);
            upgradeDialog.onBindListener(listener);
            upgradeDialog.onShow();
            if (response.oldApk != null) {
                UpLogger.d(TAG, "old apk exists, show install btn.");
                upgradeDialog.showInstallBtn(response.isForce, response.oldApk.getAbsolutePath());
            }
        } catch (Exception ex) {//吞掉异常
            UpLogger.d(TAG, "showDefaultDialog failed :" + ex.getMessage());
        }
    }

    /**
     * @param progress 进度 0~100
     */
    public void refreshUpdateDialog(int progress) {
        if (upgradeDialog != null && upgradeDialog.isDialogShowing()) {
            upgradeDialog.onProgress(progress);
        }
    }

    public void refreshUpdateDialogButton(boolean isForce, String filePath) {
        if (upgradeDialog != null && upgradeDialog.isDialogShowing()) {
            upgradeDialog.showInstallBtn(isForce, filePath);
        }
    }

    public void hideUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isDialogShowing()) {
            try {
                upgradeDialog.onHide();
                UpLogger.e(TAG, "remove dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Separate plain loading dialog; it is closed by hideRequestingDialog and at the start of
     * every showUpgradeDialog.
     */
    private Dialog requestDialog = null;

    public void showRequestingDialog(Context context) {
        requestDialog = new Dialog(context);
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.layout_request_dialog);
        requestDialog.show();
    }

    public void hideRequestingDialog() {
        try {
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                requestDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
