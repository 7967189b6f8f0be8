// Stand-in for the maker's Thanos (Weex) page engine: the page activity: shows a ThanosView of the intent's url; a url
// that is not a Thanos bundle is shown as an H5 page in the host's web page fragment (title bar, exported modules).
package com.didi.thanos.weex;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garvilix.delta.workbench.base.BackHandledInterface;
import com.garvilix.delta.workbench.base.BaseFragment;
import com.garvilix.delta.workbench.webview.WebFragment;
import com.garvilix.delta.workbench.webview.WebViewModel;

public class ThanosActivity extends AbsThanosActivity implements BackHandledInterface {

    public static final String EXTRA_URL = "url";
    private ThanosView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!ThanosBridge.checkValid(url)) {
            WebViewModel page = new WebViewModel();
            page.url = url;
            page.isShowTitleBar = page.canChangeWebViewTitle = page.canShowTitleBarClose = true;
            Bundle args = new Bundle();
            args.putSerializable(WebFragment.KEY_WEB_VIEW_MODEL, page);
            Fragment web = new WebFragment();
            web.setArguments(args);
            // on the back stack, so that the page's title bar (back with no history, close) pops it and leaves the page
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, web).addToBackStack(null).commit();
            getSupportFragmentManager().executePendingTransactions();
            getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            });
            return;
        }
        view = new ThanosView(this, url);
        view.initialize();
        view.loadUrl();
        setContentView(view);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
    }

    public ThanosView getThanosView() {
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (view != null) {
            view.onDestroy();
        }
        super.onDestroy();
    }
}
