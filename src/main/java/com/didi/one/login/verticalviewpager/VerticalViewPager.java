/*
 * Keeps at most one page alive: turning destroys the current page through the adapter before
 * instantiating the next. The pager adds no child views itself; that is left to the adapter, which
 * receives this pager as container.
 */
package com.didi.one.login.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time; setCurrentItem turns to another page.
 */
public class VerticalViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    /**
     * -1 means no page, as after setAdapter with a null or empty adapter.
     */
    private int mCurrent = -1;
    private Object mCurrentPage;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null && mCurrentPage != null) {
            mAdapter.destroyItem(this, mCurrent, mCurrentPage);
        }
        mAdapter = adapter;
        mCurrent = -1;
        mCurrentPage = null;
        if (adapter != null && adapter.getCount() > 0) {
            setCurrentItem(0);
        }
    }

    public void setCurrentItem(int item) {
        // Ignores a missing adapter, an out-of-range index and the index already shown, so
        // repeating a call does not rebuild the page.
        if (mAdapter == null || item == mCurrent || item < 0 || item >= mAdapter.getCount()) {
            return;
        }
        if (mCurrentPage != null) {
            mAdapter.destroyItem(this, mCurrent, mCurrentPage);
        }
        mCurrent = item;
        mCurrentPage = mAdapter.instantiateItem(this, item);
    }

    public int getCurrentItem() {
        return mCurrent;
    }
}
