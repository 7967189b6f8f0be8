// Stand-in for the maker's app-upgrade SDK: the upgrade server's answer.
package com.didichuxing.upgrade.bean;

import java.io.File;

public class UpdateResponse {
    public boolean needUpdate;
    public boolean isForce;
    public String apkUrl;
    public String patchUrl;
    public String apkMD5;
    public String patchMD5;
    public String updateBtn;
    public String updateTitle;
    public String updateDesc;
    public int taskId;
    public int versionId;
    /** 2 means a grey release. */
    public int updateType;
    public long apkSize;
    /** An already downloaded apk of this version, if any. */
    public File oldApk;
}
