package com.didichuxing.upgrade.view;

import com.didichuxing.upgrade.bean.UpdateResponse;

/**
 * An upgrade dialog: the default {@link UpgradeDialog} or one the host sets.
 */
public interface IUpgradeDialog {
    void onInit(UpdateResponse response);

    void onBindListener(UpgradeDialog.DialogListener listener);

    void onShow();

    boolean isDialogShowing();

    void onHide();

    void onProgress(int progress);

    void showInstallBtn(boolean isForce, String filePath);
}
