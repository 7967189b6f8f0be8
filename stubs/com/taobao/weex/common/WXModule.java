// Stand-in for the Weex engine (Thanos fork): base of native modules; the engine gives each its page context.
package com.taobao.weex.common;

import android.content.Context;

public abstract class WXModule {
    private Context mContext;

    public void attach(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
