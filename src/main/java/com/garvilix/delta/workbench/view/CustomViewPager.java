/*
 * View pager whose swipe paging can be switched off from XML or at runtime, and which still lets
 * multi-finger gestures reach its intercept logic after a child has blocked interception.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.garvilix.delta.workbench.R;

public class CustomViewPager extends ViewPager {
    /**
     * Defaults to true; the first attribute of the CustomViewPager styleable can override it, and
     * setScanScroll changes it later.
     */
    private boolean isCanScroll = true;
    private boolean mIsDisallowIntercept = false;

    public CustomViewPager(@NonNull Context context) {
        super(context);
        init(null);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(@Nullable AttributeSet set) {
        if (set != null) {
            TypedArray arr = getContext().obtainStyledAttributes(set, R.styleable.CustomViewPager);
            isCanScroll = arr.getBoolean(0, true);
            arr.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, both touch hooks return false, so the pager neither takes events
        // from its children nor consumes them itself.
        if(!isCanScroll)    return false;
        else                return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!isCanScroll)    return false;
        else                return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Records the flag so dispatchTouchEvent knows whether a child has blocked interception;
        // the super call also passes the request on to ancestors.
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For a multi-pointer event while interception is blocked, the block is lifted only for
        // this dispatch so the pager can intercept, then restored so the child's request still
        // holds for later events.
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setScanScroll(boolean canScroll){
        this.isCanScroll = canScroll;
    }
}
