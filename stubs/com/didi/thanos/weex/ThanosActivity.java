// Stand-in for the maker's Thanos (Weex) page engine: the page activity: shows a ThanosView of the intent's url.
package com.didi.thanos.weex;

import android.os.Bundle;

public class ThanosActivity extends AbsThanosActivity {

    public static final String EXTRA_URL = "url";
    private ThanosView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new ThanosView(this, getIntent().getStringExtra(EXTRA_URL));
        view.initialize();
        view.loadUrl();
        setContentView(view);
    }

    public ThanosView getThanosView() {
        return view;
    }

    @Override
    protected void onDestroy() {
        view.onDestroy();
        super.onDestroy();
    }
}
