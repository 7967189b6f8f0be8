/*
 * Full-size status page built from an inflated layout with an icon, a message and a reload button.
 * Each show method fills all three for one state, either load failure with the button or empty
 * data without it, and then makes the page visible; hideView sets it GONE. EmptyViewLayout creates
 * one and calls these methods.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.util.AppUtil;

/**
 * @Desc                  错误状态视图
 */
public class ErrorPageView extends RelativeLayout {

    private Button mBtnReload;
    private TextView mEmptyContent;
    private ImageView mEmptyIcon;

    public ErrorPageView(Context context) {
        super(context);
        init();
    }

    public ErrorPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ErrorPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // Attaches the layout's views directly under this page; the three lookups below expect
        // those ids to be in it.
        LayoutInflater.from(getContext()).inflate(R.layout.v_loading_failed, this, true);
        mBtnReload = (Button) findViewById(R.id.btn_reload);
        mEmptyContent = (TextView) findViewById(R.id.empty_text);
        mEmptyIcon = (ImageView) findViewById(R.id.empty_icon);
    }

    public void setReloadClickListener(OnClickListener listener){
        // A null listener is ignored, so any listener already on the button stays in place.
        if(listener != null){
            mBtnReload.setOnClickListener(listener);
        }
    }

    public void setLoadFailedView(int icon, String errText,
                                  String btnText, View.OnClickListener clickListener) {
        // Unlike setReloadClickListener, this sets the listener even when it is null.
        mBtnReload.setOnClickListener(clickListener);
        mEmptyIcon.setImageResource(icon);
        mBtnReload.setVisibility(View.VISIBLE);
        // Null or empty texts keep whatever message and button label were shown before, so a call
        // can change only the icon and the listener.
        if(!TextUtils.isEmpty(errText)){
            mEmptyContent.setText(errText);
        }
        if (!TextUtils.isEmpty(btnText)) {
            mBtnReload.setText(btnText);
        }

        showView();
    }

    public void showLoadFailedView(String text){
        mEmptyIcon.setImageResource(R.drawable.icon_loading_failed);
        // Null or empty text falls back to the default load-failure string.
        mEmptyContent.setText(TextUtils.isEmpty(text)?
                AppUtil.getString(R.string.listview_footer_load_fail):text);
        mBtnReload.setVisibility(View.VISIBLE);

        showView();
    }

    public void showLoadFailedView(){
        mEmptyIcon.setImageResource(R.drawable.icon_loading_failed);
        mEmptyContent.setText(R.string.listview_footer_load_fail);
        mBtnReload.setVisibility(View.VISIBLE);

        showView();
    }

    public void showEmptyView(){
        mEmptyIcon.setImageResource(R.drawable.icon_no_data);
        mEmptyContent.setText(R.string.empty_content);
        mBtnReload.setVisibility(View.GONE);

        showView();
    }

    public void showEmptyView(String tip){
        mEmptyIcon.setImageResource(R.drawable.icon_no_data);
        // The tip is set as given, with no fallback, so an empty tip leaves the message blank.
        mEmptyContent.setText(tip);
        mBtnReload.setVisibility(View.GONE);

        showView();
    }

    private void showView(){
        setVisibility(View.VISIBLE);
    }

    public void hideView(){
        setVisibility(View.GONE);
    }
}
