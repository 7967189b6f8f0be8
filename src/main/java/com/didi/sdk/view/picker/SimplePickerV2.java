/*
 * Shows a picker dialog that puts the base tree picker's content into a frame. It hides the common
 * title bar and shows a separate header with a close icon and a confirm button. A title or message
 * set before the view is built is kept in a field and applied when initView runs; later calls
 * update the views directly. Confirming reports the selection through the base class and then
 * dismisses.
 */
package com.didi.sdk.view.picker;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.didi.hydra.R;
import com.didi.sdk.view.titlebar.CommonPopupTitleBar;

public class SimplePickerV2<T extends IPickerData> extends PickerBaseTree<T> {
    private CommonPopupTitleBar mTitleBar;
    private CharSequence mTitleName;
    private String mMessage;

    @Override
    protected int getLayout() {
        return com.didi.zxing.R.layout.picker_local_global;
    }

    @Override
    protected void initView() {
        // The base initialisation runs first, then this subclass looks up and wires its own views
        // on mRootView.
        super.initView();
        initView(mRootView);
    }

    /**
     * Before the view exists, the title is kept and applied in initView; afterwards both the
     * common title bar and the alternative title are updated.
     */
    public void setTitle(CharSequence title) {
        if (mTitleBar != null && title != null) {
            mTitleBar.setTitle(title.toString());
            ((TextView) mRootView.findViewById(com.didi.zxing.R.id.title_bar2)).setText(title.toString());
        } else {
            mTitleName = title;
        }
    }

    /**
     * An empty or null message is only stored and never pushed to an existing bar, so it does not
     * clear a message already shown.
     */
    public void setMessage(String string) {
        if (mTitleBar != null && !TextUtils.isEmpty(string)) {
            mTitleBar.setMessage(string);
        } else {
            mMessage = string;
        }
    }

    private void initView(final View root) {
        mTitleBar = root.findViewById(R.id.title_bar);
        TextView titleBar2 = root.findViewById(com.didi.zxing.R.id.title_bar2);
        View rl_root = root.findViewById(R.id.rl_root);
        View containertitle_bar = root.findViewById(com.didi.zxing.R.id.containertitle_bar);
        // Applies values that setTitle or setMessage stored before the title bar existed.
        if (mTitleName != null) {
            mTitleBar.setTitle(mTitleName.toString());
            titleBar2.setText(mTitleName.toString());
        }
        if (!TextUtils.isEmpty(mMessage)) {
            mTitleBar.setMessage(mMessage);
        }
        mTitleBar.setRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        TextView confirm = root.findViewById(com.didi.zxing.R.id.tv_confirm2);
        root.findViewById(com.didi.zxing.R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The common title bar is hidden in favour of the alternative title container
        mTitleBar.setVisibility(View.GONE);
        confirm.setVisibility(View.VISIBLE);
        containertitle_bar.setVisibility(View.VISIBLE);
        rl_root.setBackgroundResource(com.didi.zxing.R.drawable.globalcommon_dialog_bg_shape);
        // This is the same view as confirm, so both confirm paths end in onConfirmClick.
        root.findViewById(com.didi.zxing.R.id.tv_confirm2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        mTitleBar.setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout pickerContent = root.findViewById(R.id.time_picker);
        // A view can have only one parent, so this adds mPickerLayout once per built layout.
        pickerContent.addView(mPickerLayout);
    }

    private void onConfirmClick() {
        // The selection is reported through the base class before the dialog is dismissed.
        confirmSelectAndCallback();
        dismiss();
    }
}
