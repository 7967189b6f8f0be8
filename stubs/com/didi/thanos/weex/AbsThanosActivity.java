// Stand-in for the maker's Thanos (Weex) page engine: base of activities that host a page.
package com.didi.thanos.weex;

import androidx.fragment.app.FragmentActivity;

public abstract class AbsThanosActivity extends FragmentActivity {
}
