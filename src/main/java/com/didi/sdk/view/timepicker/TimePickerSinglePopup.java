/*
 * A deprecated popup that shows one wheel of strings between a prefix and a suffix label under a
 * title bar, and reports the chosen position. Setters store their values in fields so they can be
 * called before the views exist. initView copies those fields into the views, and once the views
 * exist the setters also push changes to them directly. The right title-bar button hands
 * getSelectIndex to the confirm listener and the left one calls the cancel listener. Both then
 * dismiss the popup, as does a tap on the root view.
 */
package com.didi.sdk.view.timepicker;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.didi.hydra.R;
import com.didi.sdk.view.SimplePopupBase;
import com.didi.sdk.view.titlebar.CommonPopupTitleBar;
import com.didi.sdk.view.wheel.Wheel;

import java.util.List;

/**
 * 简单数据滚轮弹窗
 */
@Deprecated
public class TimePickerSinglePopup extends SimplePopupBase {
    /**
     * Confirm callback that receives the wheel position, not the selected string.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(int index);
    }

    private OnTimeSelectedListener mConfirmListener;
    private OnClickListener mCancelListener;

    /**
     * Index to preselect, kept so that a setSelectIndex call made before the wheel exists still
     * takes effect in initView; 0 selects the first entry.
     */
    private int mLastIndex = 0;
    private Wheel mWheel;
    private List<String> mWheelListData;
    private CommonPopupTitleBar mTitleBar;
    private TextView mTVEnd, mTVPre;

    private String mTitleName;
    private String mTitleMsg;
    private String mLeftText;
    private String mRightText;

    @Override
    protected void initView() {
        initView(mRootView);
    }

    private void initView(View rootView) {
        // Tapping the root view closes the popup without notifying either listener.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTitleBar = (CommonPopupTitleBar)rootView.findViewById(R.id.title_bar);
        if (mTitleName != null) {
            mTitleBar.setTitle(mTitleName);
        }
        // The message is shown only together with a non-empty title: title "Time" with message
        // "Pick one" shows both, while a null title drops the message.
        if (!TextUtils.isEmpty(mTitleName) && !TextUtils.isEmpty(mTitleMsg)) {
            mTitleBar.setMessage(mTitleMsg);
        }
        mTitleBar.setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(view);
                }
                dismiss();
            }
        });
        mTitleBar.setRight(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConfirmListener != null) {
                    // Reads the wheel's live position at confirm time, so scrolling after
                    // setSelectIndex is reported.
                    mConfirmListener.onTimeSelected(getSelectIndex());
                }
                dismiss();
            }
        });
        mTVPre = (TextView)rootView.findViewById(com.didi.zxing.R.id.prefix_tv);
        mTVEnd = (TextView)rootView.findViewById(com.didi.zxing.R.id.suffix_tv);
        mTVPre.setText(mLeftText);
        mTVEnd.setText(mRightText);
        mWheel = (Wheel) rootView.findViewById(R.id.wheel_simple);
        mWheel.setData(mWheelListData);
        mWheel.setSelectedIndex(mLastIndex);
        mTVPre = (TextView)rootView.findViewById(com.didi.zxing.R.id.prefix_tv);
        mTVEnd = (TextView)rootView.findViewById(com.didi.zxing.R.id.suffix_tv);
    }

    public void setLeftText(String left) {
        mLeftText = left;
        if (mTVPre != null) {
            mTVPre.setText(mLeftText);
        }
    }


    public void setRightText(String right) {
        mRightText = right;
        if (mTVEnd != null) {
            mTVEnd.setText(mRightText);
        }
    }

    /**
     * When the title bar exists, a non-empty title is applied at once; otherwise it is stored for
     * initView, so an empty or null title set after init changes nothing visible.
     */
    public void setTitle(String titleMsg) {
        if (mTitleBar != null && !TextUtils.isEmpty(titleMsg)) {
            mTitleBar.setTitle(titleMsg);
        } else {
            mTitleName = titleMsg;
        }
    }

    /**
     * Follows the same rule as setTitle: applied at once only when the bar exists and the text is
     * non-empty, stored otherwise.
     */
    public void setMessage(String titleMsg) {
        if (mTitleBar != null && !TextUtils.isEmpty(titleMsg)) {
            mTitleBar.setMessage(titleMsg);
        } else {
            mTitleMsg = titleMsg;
        }
    }

    public void setData(List<String> dataListStr) {
        mWheelListData = dataListStr;
        if (mWheel != null) {
            mWheel.setData(mWheelListData);
        }
    }

    public void setSelectIndex(int selectIndex) {
        mLastIndex = selectIndex;
        if (mWheel != null) {
            mWheel.setSelectedIndex(selectIndex);
        }
    }

    public int getSelectIndex() {
        // Returns 0 before the wheel exists, which is also the first valid index, so callers
        // cannot tell the two cases apart.
        return mWheel != null ? mWheel.getSelectedIndex() : 0;
    }

    public void setConfirmListener(OnTimeSelectedListener listener) {
        mConfirmListener = listener;
    }

    public void setCancelListener(OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    protected int getLayout() {
        return com.didi.zxing.R.layout.time_picker_data_str;
    }
}
