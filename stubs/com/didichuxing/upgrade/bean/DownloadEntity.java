// Stand-in for the maker's app-upgrade SDK: what to download for an answer: the patch when there is one, else the apk.
package com.didichuxing.upgrade.bean;

import android.text.TextUtils;

public class DownloadEntity {
    public String downloadUrl;
    public String apkMD5;
    public String patchMD5;
    public boolean isApk;
    public long apkSize;

    public static DownloadEntity parseResponseToEntity(UpdateResponse response) {
        DownloadEntity entity = new DownloadEntity();
        entity.isApk = TextUtils.isEmpty(response.patchUrl);
        entity.downloadUrl = entity.isApk ? response.apkUrl : response.patchUrl;
        entity.apkMD5 = response.apkMD5;
        entity.patchMD5 = response.patchMD5;
        entity.apkSize = response.apkSize;
        return entity;
    }
}
