/*
 * Tab item that inflates an icon and a label into itself and restyles them from a TabData. create
 * stores the data and shows the unselected look, and selected then switches the icon and text
 * color between the data's normal and selected values.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.widget.tab.TabData;

/**
 * A widget to represent tab icon and name.
 */
public class TabController extends LinearLayout {

    private ImageView iconView;
    private TextView textView;
    private TabData tabData;

    public TabController(Context context) {
        super(context);
        init();
    }

    public TabController(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabController(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The inflated layout must contain tab_icon and tab_name, which the lookups below expect.
        inflate(getContext(), R.layout.tab_container_item, this);
        iconView = (ImageView) findViewById(R.id.tab_icon);
        textView = (TextView) findViewById(R.id.tab_name);
    }

    public void create(TabData tabData) {
        // Must run before selected, which reads every value it shows from tabData.
        this.tabData = tabData;
        selected(false);
    }

    public void selected(boolean selected) {
        iconView.setImageResource(selected? tabData.imgSelect : tabData.imgNormal);
        textView.setTextColor(selected? tabData.textColorSelect : tabData.textColorNormal);
        // The label is set again on each call, so a change in the TabData shows on the next
        // selection switch.
        textView.setText(tabData.getTabRes());
    }
}
