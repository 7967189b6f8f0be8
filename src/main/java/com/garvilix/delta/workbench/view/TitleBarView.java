/*
 * Builds a white title bar entirely in code, with a square back button at the top-left sized to
 * R.dimen.title_bar_height and a centred 17sp title. Callers attach the back action through
 * setLeftBackListener and set the text through either setTitle overload.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.garvilix.delta.workbench.R;

/**
 * Title bar of the activities: a back button on the left and the title in the middle
 * ({@code R.id.title_bar_middle_tv}).
 */
public class TitleBarView extends RelativeLayout {

    private final ImageView mBack;
    private final TextView mTitle;

    public TitleBarView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
        int size = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

        mBack = new ImageView(context);
        mBack.setImageResource(android.R.drawable.ic_media_previous);
        mBack.setScaleType(ImageView.ScaleType.CENTER);
        // Width and height both equal the bar-height dimension, which gives a square touch target;
        // the bar's own height comes from its parent's layout parameters.
        addView(mBack, new LayoutParams(size, size));

        mTitle = new TextView(context);
        // The id lets other code find the title with findViewById.
        mTitle.setId(R.id.title_bar_middle_tv);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setTextColor(0xFF333333);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mTitle, params);
    }

    public void setLeftBackListener(View.OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }

    public void setTitle(@StringRes int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }
}
