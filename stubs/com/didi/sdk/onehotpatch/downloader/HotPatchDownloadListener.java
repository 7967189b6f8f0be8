// Stand-in for the maker's hot-patch SDK: stores a downloaded patch module as the pending patch.
package com.didi.sdk.onehotpatch.downloader;

import android.content.Context;

import com.didi.dynamic.manager.DownloadManager;
import com.didi.sdk.onehotpatch.commonstatic.PatchManager;

import java.io.File;

public class HotPatchDownloadListener implements DownloadManager.DownloadListener {

    private final Context context;

    public HotPatchDownloadListener(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onDownloadSuccess(String moduleName, File file) {
        File pending = PatchManager.getPendingPatch(context);
        pending.delete();
        file.renameTo(pending);
    }

    @Override
    public void onDownloadFail(String moduleName, Exception e) {
    }
}
