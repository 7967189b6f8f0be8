package com.garvilix.delta.workbench.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garvilix.ui.titlebar.CommonTitleBar;

/**
 * Title bar of a web page: back and close buttons on the left, the page title in the middle, and the buttons pages
 * add on the right.
 */
public class WebTitleBar extends CommonTitleBar {
    private final TextView mBackBtn;
    private final TextView mCloseBtn;

    public WebTitleBar(Context context) {
        this(context, null);
    }

    public WebTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackBtn = button(context, "\u2190");
        mCloseBtn = button(context, "\u00d7");
        mCloseBtn.setVisibility(GONE);
    }

    private TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth((int) (44 * context.getResources().getDisplayMetrics().density));
        mLeftLayout.addView(button);
        return button;
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackBtn.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        mCloseBtn.setOnClickListener(listener);
    }

    /** The title the page itself gives (its document title). */
    public void setTitleName(String title) {
        setTitle(title);
    }

    public void setCloseBtnVisibility(int visibility) {
        mCloseBtn.setVisibility(visibility);
    }
}
