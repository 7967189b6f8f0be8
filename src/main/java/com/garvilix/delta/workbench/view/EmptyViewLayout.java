/*
 * Container that swaps one content child for an ErrorPageView showing empty or load-failure
 * states. The error page is added first in the constructor, so the first child declared in XML
 * lands at index 1 and is kept as the content view; show methods hide that child and reveal the
 * page, and hideEmptyView reverses it.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class EmptyViewLayout extends RelativeLayout {

    private View mChildView;
    private ErrorPageView mEmptyView;

    public EmptyViewLayout(Context context) {
        super(context);
        init();
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mEmptyView = new ErrorPageView(getContext());
        addView(mEmptyView, -1, -1);
        mEmptyView.setVisibility(View.GONE);
        // At construction only the error page exists, so this call finds one child and leaves
        // mChildView null; the call made after XML inflation picks up the content child.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(getChildCount() > 1){
            mChildView = getChildAt(1);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports that it cannot scroll up while the error page shows, so a parent such as a
        // SwipeRefreshLayout can still start a pull-down refresh.
        if(direction == -1 && mEmptyView.getVisibility() == View.VISIBLE){
            return false;
        }
        return super.canScrollVertically(direction);
    }

    public void setReloadClickListener(OnClickListener listener){
        mEmptyView.setReloadClickListener(listener);
    }

    public void showView(){
        mEmptyView.setVisibility(View.VISIBLE);
        if(mChildView != null){
            mChildView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView(){
        mEmptyView.showEmptyView();
        showView();
    }

    public void showLoadFailedView() {
        showLoadFailedView(null);
    }

    public void showLoadFailedView(String tip){
        mEmptyView.showLoadFailedView(tip);
        showView();
    }

    public void setLoadFailedView(int icon, String errText,
                                  String btnText, View.OnClickListener clickListener) {
        mEmptyView.setLoadFailedView(icon, errText, btnText, clickListener);
        showView();
    }

    /**
     * Unlike the other show methods, this leaves the content child's visibility unchanged.
     */
    public void showEmptyView(String text) {
        mEmptyView.showEmptyView(text);
    }

    public void hideEmptyView(){
        mEmptyView.hideView();
        if(mChildView != null){
            mChildView.setVisibility(View.VISIBLE);
        }
    }
}
