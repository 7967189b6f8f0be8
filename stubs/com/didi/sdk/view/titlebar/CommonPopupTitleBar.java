// Stand-in for the maker's UI-kit popup title bar (com.didi.sdk.view.titlebar.CommonPopupTitleBar): a cancel
// button on the left, the title with a message below it in the middle, a confirm button on the right.
package com.didi.sdk.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonPopupTitleBar extends LinearLayout {

    private final TextView mLeft;
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mRight;

    public CommonPopupTitleBar(Context context) {
        this(context, null);
    }

    public CommonPopupTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeft = button(context, android.R.string.cancel);
        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(VERTICAL);
        middle.setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        mTitle.setTextSize(17);
        mMessage = new TextView(context);
        mMessage.setVisibility(GONE);
        middle.addView(mTitle);
        middle.addView(mMessage);
        mRight = button(context, android.R.string.ok);
        addView(mLeft);
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRight);
    }

    private static TextView button(Context context, int text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setPadding(32, 24, 32, 24);
        return button;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(message == null || message.isEmpty() ? GONE : VISIBLE);
    }

    public void setLeft(View.OnClickListener listener) {
        mLeft.setOnClickListener(listener);
    }

    public void setRight(View.OnClickListener listener) {
        mRight.setOnClickListener(listener);
    }
}
