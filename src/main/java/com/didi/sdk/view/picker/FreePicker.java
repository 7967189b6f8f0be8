/*
 * Lays out the picker_free popup as three framed areas: an optional head view, the picker wheel
 * layout from PickerBaseFree, and an optional bottom view. Head and bottom views must be set
 * before initView, because a later setter only stores the reference.
 */
package com.didi.sdk.view.picker;

import android.view.View;
import android.widget.FrameLayout;

import com.didi.zxing.R;

public class FreePicker<T extends IPickerData> extends PickerBaseFree<T> {

    private FrameLayout mTopContainer;
    private FrameLayout mBottomContainer;
    private View mHeadView;
    private View mBottomView;

    @Override
    protected void initView() {
        super.initView();
        mTopContainer = (FrameLayout) mRootView.findViewById(R.id.time_picker_top);
        mBottomContainer = (FrameLayout) mRootView.findViewById(R.id.time_picker_bottom);
        // A null head or bottom view leaves its container empty.
        if (null != mHeadView) {
            mTopContainer.addView(mHeadView);
        }
        if (null != mBottomView) {
            mBottomContainer.addView(mBottomView);
        }
        FrameLayout mPickContainer = (FrameLayout) mRootView.findViewById(com.didi.hydra.R.id.time_picker);
        // mPickerLayout is used only after super.initView has run.
        mPickContainer.addView(mPickerLayout);
    }

    public void setHeadView(View view) {
        mHeadView = view;
    }

    public void setBottomView(View view) {
        mBottomView = view;
    }

    @Override
    protected int getLayout() {
        return R.layout.picker_free;
    }

    @Override
    public void onDestroyView() {
        // Empties the containers so the same head and bottom views can be added again on the next
        // initView. A view that still has a parent cannot be added to another container.
        super.onDestroyView();
        mTopContainer.removeAllViews();
        mBottomContainer.removeAllViews();
    }
}
