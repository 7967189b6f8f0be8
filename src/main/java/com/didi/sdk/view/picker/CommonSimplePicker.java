/*
 * Shows a text wheel in a popup with a title bar on top and a confirm button below, and can place
 * one-item fixed columns to the left and right of the wheel. Each setter stores its value in a
 * field and applies it to the view if the view already exists. initView builds the views and then
 * applies all stored values again, so settings made before or after the views exist both take
 * effect. setWheelData builds the columns and records which one holds the caller's data, and the
 * select listener reports only that column. A custom view can take the wheel's place.
 */
package com.didi.sdk.view.picker;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.sdk.util.TextUtil;
import com.didi.sdk.util.collection.CollectionUtil;
import com.didi.sdk.view.SimpleWheelPopup;
import com.didi.zxing.R;

import java.util.ArrayList;
import java.util.List;

public class CommonSimplePicker extends FreePicker {

    private String title, title2;
    private String message;
    private String confirmText;
    private View.OnClickListener title2ClickListener;
    private boolean confirmClickable = true;
    private OnCloseClickListener onCloseClickListener;
    /**
     * One-item columns around the wheel; they stay null until setLeftText or setRightText gets
     * non-empty text.
     */
    private List<PickerString> leftPicker;
    private List<PickerString> rightPicker;
    /**
     * Index of the caller's column within the picker data: 0 by default and 1 once a left column
     * has been added. setOnSelectListener reads it.
     */
    private int mTargetColumn;

    private TextView mTitleView;
    private TextView mTitleView2;
    private TextView mSubtitleView;
    private ViewGroup mCustomContainer;
    private View mCustomView;
    private TextView mConfirmView;
    private Drawable rootBg;
    private Drawable confirmBg;

    /**
     * Inflates the title bar and bottom bar and hands them over with setHeadView and setBottomView
     * before super.initView runs. It then pushes every stored setting onto the new views.
     */
    protected void initView() {
        View mTopView = LayoutInflater.from(getContext()).inflate(R.layout.v_unified_popup_titlebar, null);
        setHeadView(mTopView);

        View mBottomView = LayoutInflater.from(getContext()).inflate(R.layout.v_unified_popup_bottom, null);
        setBottomView(mBottomView);

        mTitleView = mTopView.findViewById(R.id.tv_dialog_title);
        mSubtitleView = mTopView.findViewById(R.id.tv_dialog_subtitle);
        mTitleView2 = mTopView.findViewById(com.didi.unifylogin.base.R.id.tv_dialog_title_2);
        mConfirmView = mBottomView.findViewById(R.id.tv_dialog_confirm);
        // mRootView is read here before super.initView, so it must already be set when initView is
        // called.
        mCustomContainer = mRootView.findViewById(com.didi.unifylogin.base.R.id.custom_view);

        // Dismisses first, then notifies the close listener if one is set.
        mTopView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != onCloseClickListener) {
                    onCloseClickListener.onCloseClick();
                }
            }
        });
        // Delivers the current selection through confirmSelectAndCallback before the popup is
        // dismissed.
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelectAndCallback();
                dismiss();
            }
        });
        // Must follow setHeadView and setBottomView, because FreePicker's initView attaches
        // whatever head and bottom views are stored at that moment.
        super.initView();
        setTitle();
        setTitle2(title2, title2ClickListener);
        setMessage();
        setConfirmText();
        setConfirmBgDrawable(confirmBg);
        setConfirmClickable(confirmClickable);
        // Must come after super.initView, because it toggles mPickerLayout, which FreePicker has
        // just placed in the layout.
        setCustomView(mCustomView);
        setRootBackground(rootBg);
    }

    @Override
    protected int getLayout() {
        return com.didi.unifylogin.base.R.layout.common_simple_picker;
    }

    /**
     * 设置wheelBean的data
     *
     */
    public void setWheelData(List<String> wheelData) {
        // A null or empty list leaves the picker unchanged.
        if (!CollectionUtil.isEmpty(wheelData)) {
            final List<PickerString> pickerData = new ArrayList<>(wheelData.size());
            for (String s : wheelData) {
                pickerData.add(new PickerString(s));
            }
            // Columns go left, caller, right. For example, setLeftText("A") and setRightText("B")
            // followed by setWheelData(["1","2"]) give [["A"],["1","2"],["B"]] with mTargetColumn
            // set to 1.
            List<List<PickerString>> allData = new ArrayList<>();
            if (!CollectionUtil.isEmpty(leftPicker)) {
                allData.add(leftPicker);
                mTargetColumn = 1;
            }
            allData.add(pickerData);
            if (!CollectionUtil.isEmpty(rightPicker)) {
                allData.add(rightPicker);
            }
            setPickerData(allData);
            initPickerView();
        }
    }

    /**
     * Has an effect only if called before setWheelData. Empty text keeps any earlier left column.
     */
    public void setLeftText(String text) {
        if (!TextUtil.isEmpty(text)) {
            leftPicker = new ArrayList<>(1);
            leftPicker.add(new PickerString(text));
        }
    }

    public void setRightText(String text) {
        if (!TextUtil.isEmpty(text)) {
            rightPicker = new ArrayList<>(1);
            rightPicker.add(new PickerString(text));
        }
    }

    /**
     * 对外暴露SimpleWheelPopup.OnSelectListener，统一处理
     *
     */
    public void setOnSelectListener(final SimpleWheelPopup.OnSelectListener onSelectListener) {
        // Adapts the picker callback to the SimpleWheelPopup listener and reports only the
        // caller's column.
        setPickerListener(new OnPickerListener<PickerString>() {
            @Override
            public void onResult(List<PickerString> data, int[] indexes) {
                // mTargetColumn is read when the callback fires, not when it is registered. With a
                // left column and "2" chosen in the example above, indexes[1] is 1, so the
                // listener receives 1 and the data at position 1.
                onSelectListener.onSelect(indexes[mTargetColumn], data.get(mTargetColumn).getSimpleData());
            }
        });
    }

    /**
     * 设置Dialog标题、副标题和确定按钮文字
     *
     */
    public void setTexts(String title, String msg, String confirm) {
        // Only stores the values. They reach the views on the next initView or through the
        // single-value setters.
        this.title = title;
        this.message = msg;
        this.confirmText = confirm;
    }

    /**
     * 设置Dialog标题
     *
     */
    public void setTitle(String title) {
        this.title = title;
        setTitle();
    }

    /**
     * 设置Dialog标题2
     *
     */
    public void setTitle2(String title, View.OnClickListener clickListener) {
        // Stored so that initView can apply them again. The click listener is attached only when
        // the title is non-empty.
        this.title2 = title;
        title2ClickListener = clickListener;
        if (null != mTitleView2 && !TextUtil.isEmpty(title)) {
            mTitleView2.setText(title);
            mTitleView2.setOnClickListener(clickListener);
        }
    }

    private void setTitle() {
        // An empty title leaves the layout's existing text unchanged.
        if (null != mTitleView && !TextUtil.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    public void setMessage(String msg) {
        message = msg;
        setMessage();
    }

    public void setRootBackground(Drawable background) {
        // Below API 16 the drawable is not even stored, because View.setBackground needs API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            rootBg = background;
            if (mRootView != null && rootBg != null) {
                mRootView.setBackground(rootBg);
            }
        }
    }

    private void setMessage() {
        if (null != mSubtitleView) {
            // Unlike the title, an empty message hides the subtitle row entirely.
            if (!TextUtil.isEmpty(message)) {
                mSubtitleView.setText(message);
                mSubtitleView.setVisibility(View.VISIBLE);
            } else {
                mSubtitleView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 设置确定按钮显示文字
     *
     */
    public void setConfirmText(String text) {
        confirmText = text;
        setConfirmText();
    }

    private void setConfirmText() {
        if (null != mConfirmView && !TextUtil.isEmpty(confirmText)) {
            mConfirmView.setText(confirmText);
        }
    }

    public void setConfirmBgDrawable(Drawable drawable) {
        confirmBg = drawable;
        if (null != mConfirmView && null != confirmBg) {
            mConfirmView.setBackgroundDrawable(confirmBg);
        }
    }

    public void setConfirmClickable(boolean confirmClickable) {
        this.confirmClickable = confirmClickable;
        if (null != mConfirmView) {
            mConfirmView.setClickable(this.confirmClickable);
        }
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public void setCustomView(View custom) {
        // The view is always stored. It is attached only once the container exists, and otherwise
        // initView attaches it later.
        if (null == mCustomContainer) {
            mCustomView = custom;
        } else {
            mCustomView = custom;
            // Cleared first so the container holds at most one custom view. A non-null view
            // replaces the wheel, and null shows the wheel again.
            mCustomContainer.removeAllViews();
            if (null != custom) {
                mCustomContainer.addView(custom);
                mCustomContainer.setVisibility(View.VISIBLE);
                mPickerLayout.setVisibility(View.GONE);
            } else {
                mCustomContainer.setVisibility(View.GONE);
                mPickerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the custom view so it can be added again when initView rebuilds the layout.
        mCustomContainer.removeAllViews();
    }
}
