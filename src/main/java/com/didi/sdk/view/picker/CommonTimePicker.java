/*
 * Adds a title bar with a close button and a bottom bar with a confirm button around the
 * TimePicker wheel. Each setter stores its value and applies it at once if the matching view
 * exists. initView then applies the stored title, message, confirm text and backgrounds, so these
 * can be set before the popup is built.
 */
package com.didi.sdk.view.picker;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.didi.sdk.util.TextUtil;
import com.didi.zxing.R;

public class CommonTimePicker extends TimePicker {

    private String title;
    private String message;
    private String confirmText;
    private OnCloseClickListener onCloseClickListener;

    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mConfirmView;

    private Drawable rootBg;
    private Drawable confirmBg;

    /**
     * The head and bottom views are handed over before super.initView runs. The confirm background
     * is applied as soon as mConfirmView is found.
     */
    @Override
    protected void initView() {
        View mTopView = LayoutInflater.from(getContext()).inflate(R.layout.v_unified_popup_titlebar, null);
        setHeadView(mTopView);

        View mBottomView = LayoutInflater.from(getContext()).inflate(R.layout.v_unified_popup_bottom, null);
        setBottomView(mBottomView);

        mTitleView = mTopView.findViewById(R.id.tv_dialog_title);
        mSubtitleView = mTopView.findViewById(R.id.tv_dialog_subtitle);
        mConfirmView = mBottomView.findViewById(R.id.tv_dialog_confirm);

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

        setConfirmBgDrawable(confirmBg);

        // Delivers the current selection before the popup is dismissed.
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelectAndCallback();
                dismiss();
            }
        });
        super.initView();
        setRootBackground(rootBg);
        setTitle();
        setMessage();
        setConfirmText();
    }

    public void setConfirmBgDrawable(Drawable drawable) {
        confirmBg = drawable;
        if (null != mConfirmView && null != confirmBg) {
            mConfirmView.setBackgroundDrawable(confirmBg);
        }
    }

    public void setRootBackground(Drawable background) {
        // Below API 16 the drawable is not stored, because View.setBackground needs API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            rootBg = background;
            if (mRootView != null && rootBg != null) {
                mRootView.setBackground(rootBg);
            }
        }
    }

    /**
     * 设置Dialog标题
     *
     */
    public void setTitle(String title) {
        this.title = title;
        setTitle();
    }

    private void setTitle() {
        // An empty title keeps the text from the layout.
        if (null != mTitleView && !TextUtil.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    public void setMessage(String msg) {
        message = msg;
        setMessage();
    }

    private void setMessage() {
        if (null != mSubtitleView) {
            // An empty or null message hides the subtitle.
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
        // An empty confirm text keeps the button's layout text.
        if (null != mConfirmView && !TextUtil.isEmpty(confirmText)) {
            mConfirmView.setText(confirmText);
        }
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }
}
