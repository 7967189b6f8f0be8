// Stand-in for the maker's share SDK (OneKeyShare): share result callbacks.
package com.didi.onekeyshare.callback;

import com.didi.onekeyshare.entity.SharePlatform;

public interface ICallback {
    interface IH5ShareCallback {
        void onComplete(SharePlatform platform);

        void onError(SharePlatform platform);

        void onCancel(SharePlatform platform);

        void onRefresh();
    }
}
