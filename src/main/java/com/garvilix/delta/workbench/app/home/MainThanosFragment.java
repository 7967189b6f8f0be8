/*
 * Shows a ThanosView as the fragment's whole view. onCreateView builds the view and loads a page
 * and script address, taken from the arguments or, when those are absent or empty, from the server
 * mode. Every later lifecycle, permission and activity-result callback is forwarded to the view.
 * The view is created only in onCreateView, so the forwarding methods rely on that having run
 * first.
 */
package com.garvilix.delta.workbench.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.didi.thanos.weex.ThanosView;
import com.garvilix.delta.workbench.EnvSet;
import com.garvilix.delta.workbench.base.BaseFragment;

public class MainThanosFragment extends BaseFragment {

    ThanosView mThanosView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mThanosView = new ThanosView(getContext(), getUrl());
        mThanosView.initialize();
        // The arguments "url" and "remote_js" override the defaults. A missing bundle, a missing
        // key or an empty string falls back to the default. For example, url "" in server mode 3
        // loads the daily home page.
        String url = null, remoteUrl = null;
        if (getArguments() != null) {
            url = getArguments().getString("url", null);
            remoteUrl = getArguments().getString("remote_js", null);
        }
        mThanosView.setUrl(TextUtils.isEmpty(url) ? getUrl() : url);
        mThanosView.setRemoteUrl(TextUtils.isEmpty(remoteUrl) ? getRemoteUrl() : remoteUrl);
        mThanosView.loadUrl();
        return mThanosView;
    }

    /**
     * Server mode 2 picks the pre host, modes 3 and 4 pick the daily host, and any other mode
     * picks the production host. getRemoteUrl uses the same mapping for the script address.
     */
    private String getUrl() {
        switch (EnvSet.getInstance().getServerMode()) {
            case 2:
                return "https://static-pre.workbench.example/cf-terminal/common/blue-whale/pages/home/index.html?_thanos=1&_navbarHidden=1";

            case 3:
            case 4:
                return "https://static-daily.workbench.example/cf-terminal/common/blue-whale/pages/home/index.html?_thanos=1&_navbarHidden=1";

            default:
                return "https://static.workbench.example/cf-terminal/common/blue-whale/pages/home/index.html?_thanos=1&_navbarHidden=1";
        }
    }

    private String getRemoteUrl() {
        switch (EnvSet.getInstance().getServerMode()) {
            case 2:
                return "https://static-pre.workbench.example/cf-terminal/common/blue-whale/pages/home/index.js";

            case 3:
            case 4:
                return "https://static-daily.workbench.example/cf-terminal/common/blue-whale/pages/home/index.js";

            default:
                return "https://static.workbench.example/cf-terminal/common/blue-whale/pages/home/index.js";
        }
    }


    /**
     * Each forward happens after the super call, which keeps the view's state in step with the
     * fragment's.
     */
    @Override
    public void onResume() {
        super.onResume();
        mThanosView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mThanosView.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mThanosView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mThanosView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThanosView.onDestroy();
    }

    /**
     * Results are passed on so that pages inside the view which asked for permissions or started
     * activities get the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mThanosView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mThanosView.onActivityResult(requestCode, resultCode, data);
    }
}
