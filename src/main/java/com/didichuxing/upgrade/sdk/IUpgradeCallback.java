package com.didichuxing.upgrade.sdk;

import com.didichuxing.upgrade.bean.UpdateResponse;

import java.io.File;

/**
 * Steps of an upgrade: the check, the download and the patch.
 */
public interface IUpgradeCallback {
    void onRequestSuccess(boolean immediately, UpdateResponse response);

    void onRequestFailed(int errorCode);

    void onDownloadStart();

    void onDownloadProgress(int progress);

    void onDownloadSuccess();

    void onDownloadFailed(int errorCode, String msg);

    void onPatchStart();

    void onPatchFailed(int errorCode);

    void onPatchSuccess(File apkFile);
}
