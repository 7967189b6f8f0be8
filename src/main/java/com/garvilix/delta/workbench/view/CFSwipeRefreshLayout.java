/*
 * Pull-to-refresh container whose spinner colors are set from two blue color resources in each
 * constructor; refreshComplete stops the spinner once a refresh has finished.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvilix.delta.workbench.R;

public class CFSwipeRefreshLayout extends SwipeRefreshLayout{
    public CFSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public CFSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors, so views made in code and from XML get the same colors.
     */
    private void init(){
        setColorSchemeResources(R.color.blue_primary, R.color.blue_primary_alpha_10);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
