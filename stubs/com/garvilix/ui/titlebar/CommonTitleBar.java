// Stand-in for the maker's UI kit title bar: a row with a left area, a centred title and right-hand buttons.
package com.garvilix.ui.titlebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class CommonTitleBar extends LinearLayout {
    protected final LinearLayout mLeftLayout;
    protected final TextView mTitleView;
    protected final LinearLayout mRightLayout;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftLayout = new LinearLayout(context);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        mRightLayout = new LinearLayout(context);
        addView(mLeftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mTitleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(mRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void removeAllRightViews() {
        mRightLayout.removeAllViews();
    }

    public View addRightTextButton(String text, int id) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        mRightLayout.addView(button);
        return button;
    }

    public View addRightImageButton(String url, int id) {
        ImageView button = new ImageView(getContext());
        button.setId(id);
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                button.post(() -> button.setImageBitmap(bitmap));
            } catch (Exception ignored) {
                // the button stays without a picture
            }
        }, "title-bar-image").start();
        mRightLayout.addView(button);
        return button;
    }

    public void showTitleView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }
}
