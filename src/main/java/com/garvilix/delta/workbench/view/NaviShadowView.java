/*
 * Thin view that draws a navigation-bar shadow drawable and, in every constructor, sets its height
 * to the shadow_elevation dimension.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garvilix.delta.workbench.R;

public class NaviShadowView extends View {
    public NaviShadowView(Context context) {
        super(context);
        init();
    }

    public NaviShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NaviShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NaviShadowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.navi_bar_shadow_normal_bg);
        // Layout params are usually still null inside a constructor, so full-width params of that
        // height are created; when a parent later adds the view with its own params, as XML
        // inflation does, those replace these.
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = getResources().getDimensionPixelSize(R.dimen.shadow_elevation);
        if (params != null) {
            params.height = height;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        setLayoutParams(params);
    }
}
