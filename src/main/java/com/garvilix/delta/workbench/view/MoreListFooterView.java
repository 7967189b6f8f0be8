/*
 * List footer that switches between a loading state, with a spinning ring and loading text, and an
 * idle state whose text says whether all data is loaded. MoreListView creates it, calls onLoading
 * when it asks for more data and onLoadComplete when a load ends.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garvilix.delta.workbench.R;

public class MoreListFooterView extends LinearLayout {

    private ProgressView moreProgressBar;
    private TextView mLoadMoreView;

    public MoreListFooterView(Context context) {
        super(context);
        init();
    }

    public MoreListFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreListFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MoreListFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.more_list_footer, this, true);
        moreProgressBar = (ProgressView) findViewById(R.id.load_more_progress);
        // Sets a fixed, partly filled ring; ProgressView clamps the value to its own maximum, so
        // the arc's length depends on that view's ringMax.
        moreProgressBar.setProgress(MoreListView.PROGRESS_MAX);
        mLoadMoreView = (TextView) findViewById(R.id.load_more);
    }

    public void onLoadComplete(boolean hasItems, boolean isLoadedAll){
        // An empty list hides the whole footer, so no load-more text shows under no rows.
        setVisibility(hasItems? VISIBLE:GONE);
        moreProgressBar.setVisibility(GONE);
        // Clears the rotation set by onLoading so it does not carry over into the idle state.
        moreProgressBar.clearAnimation();

        if(isLoadedAll){
            mLoadMoreView.setText(R.string.listview_footer_loaded);
        }else{
            mLoadMoreView.setText(R.string.listview_footer_ptr_load);
        }

        mLoadMoreView.setVisibility(VISIBLE);
    }

    public void onLoading(){
        setVisibility(VISIBLE);
        mLoadMoreView.setText(R.string.listview_footer_loading);
        mLoadMoreView.setVisibility(VISIBLE);
        moreProgressBar.setVisibility(VISIBLE);
        moreProgressBar.startAnimation();
    }
}
