/*
 * List view that requests more rows when scrolling comes to rest at the end. It listens to its own
 * scroll events: onScroll records whether the last row is on screen and enables a bound
 * SwipeRefreshLayout only at the top, and onScrollStateChanged then calls onLoad on idle. Callers
 * end each load with onLoadComplete, and both callbacks are forwarded to an optional extra
 * listener because the view holds the single scroll-listener slot itself.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.RequiresApi;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.didi.sdk.logging.Logger;
import com.didi.sdk.logging.LoggerFactory;
import com.garvilix.delta.workbench.R;

public class MoreListView extends ListView implements AbsListView.OnScrollListener {

    public static final int PROGRESS_MAX = 90;
    public static final int PAGE_SIZE = 10;
    
    private Logger mLogger = LoggerFactory.getLogger(getClass());
    private MoreListFooterView moreView;
    private OnLoadListener mLoadListener;
    /**
     * True while the last adapter entry, which can be the footer, is on screen.
     */
    private boolean isLastRow;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnScrollListener mCustomOnScrollListener;

    public MoreListView(Context context) {
        super(context);
        init(context);
    }

    public MoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MoreListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        setOnScrollListener(this);
        moreView = new MoreListFooterView(context);
        moreView.setVisibility(View.GONE);
        // Added as non-selectable and hidden until a load starts or completes; it counts in the
        // adapter total that onLoadComplete subtracts.
        addFooterView(moreView, null, false);
    }

    public interface OnLoadListener{
        void onLoad();
        /**
         * Returning true makes a scroll to the end show the done text instead of calling onLoad.
         */
        boolean isFinished();
    }

    public void onLoadComplete(boolean hasData){
        int count = 0;
        try {
            // getAdapter includes headers and footers, so they are subtracted: 12 entries with one
            // footer and no header give 11 items. A null adapter throws here and leaves count 0,
            // which hides the footer.
            count = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        }catch (Exception e){
        }
        mLogger.debug("onLoadComplete itemCount=" + count);
        // hasData is passed on as the all-loaded flag, so true shows the loaded-all text.
        moreView.onLoadComplete(count>0, hasData);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(mSwipeRefreshLayout != null){
            // 仅在列表滚动到顶部时启用下拉刷新
            View firstChild= view.getChildAt(firstVisibleItem);
            // When firstVisibleItem is 0, child 0 is the first on screen; a missing child, as in
            // an empty list, counts as being at the top.
            if(firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0)){
                mSwipeRefreshLayout.setEnabled(true);
            }else {
                mSwipeRefreshLayout.setEnabled(false);
            }
        }

        if(mCustomOnScrollListener != null){
            mCustomOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // For example, first 5, 6 visible and 11 total gives 11 >= 11, so the end is reached; an
        // empty list never counts as being at the end.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount)
                && totalItemCount > 0) {
            isLastRow = true;
        } else
            isLastRow = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mLogger.debug("onScrollStateChanged isLastRow=" + isLastRow + ", scrollState="+scrollState);

        if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            onLoad();
        }

        if(mCustomOnScrollListener != null){
            mCustomOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setOnLoadListener(OnLoadListener lol){
        this.mLoadListener = lol;
    }

    private void onLoad() {
        if (mLoadListener != null) {
            // When finished, the footer switches straight to its done state instead of more data
            // being requested.
            if(mLoadListener.isFinished()){
                onLoadComplete(mLoadListener.isFinished());
            }else{
                mLoadListener.onLoad();
                moreView.onLoading();
            }
        }
    }

    @Override
    protected void layoutChildren() {
        try {
            // If layout throws, a BaseAdapter is told its data changed so the list re-reads its
            // count on the next pass; any failure there is dropped too.
            super.layoutChildren();
        } catch (Exception e) {
            try {
                ListAdapter adapter = getAdapter();
                if (adapter != null && (adapter instanceof BaseAdapter)) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Exceptions and OutOfMemoryError raised while handling touch are caught, and the
            // event is reported as consumed.
            return super.onTouchEvent(ev);
        } catch (Exception|OutOfMemoryError e) {
            return true;
        }
    }

    public void setCustomOnScrollListener(OnScrollListener onScrollListener){
        mCustomOnScrollListener = onScrollListener;
    }

    public void bindSwipeRefreshLayout(SwipeRefreshLayout layout){
        mSwipeRefreshLayout = layout;
    }

    @Override
    public int getSolidColor() {
        // Fading edges are drawn against this divider color as a solid backdrop.
        return getResources().getColor(R.color.divider_line);
    }
}
