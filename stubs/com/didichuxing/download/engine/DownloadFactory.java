// Stand-in for the maker's download engine: builds the ranged-download manager with a progress store in SharedPreferences.
package com.didichuxing.download.engine;

import android.content.Context;

import com.didichuxing.download.engine.db.DownloadDao;
import com.didichuxing.download.engine.load.DownloadFileManager;

public class DownloadFactory {
    private final Context context;

    public DownloadFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public DownloadEngine create() {
        return new DownloadFileManager.Builder().context(context).downloadDao(new DownloadDao(context)).builder();
    }
}
