/*
 * Holds the settings for one tab: icons and text colors for the normal and selected states, a
 * fragment class, a tag, string resources for the title and the tab text, and arguments. Each
 * setter returns the same instance, so calls can be chained. The withParam overloads create the
 * argument Bundle the first time one is called and then add to it.
 */
package com.garvilix.delta.workbench.widget.tab;

import android.os.Bundle;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class TabData {
    public int imgNormal;
    public int imgSelect;
    public int textColorNormal;
    public int textColorSelect;
    public Bundle args;
    public Class clazz;
    public String tag;

    /**
     * Kept private and read through getTabRes; it stays 0 until setTabText is called.
     */
    private int tabRes;

    private int titleRes;

    public TabData setTabText(@StringRes int tab) {
        this.tabRes = tab;
        return this;
    }

    public TabData setTitle(@StringRes int title) {
        this.titleRes = title;
        return this;
    }

    public TabData setImgNormal(@DrawableRes int imgNormal) {
        this.imgNormal = imgNormal;
        return this;
    }

    public TabData setImgSelect(@DrawableRes int imgSelect) {
        this.imgSelect = imgSelect;
        return this;
    }

    public TabData setFragment(Class clazz) {
        this.clazz = clazz;
        return this;
    }


    public TabData setTextNormal(@ColorInt int textColorNormal) {
        this.textColorNormal = textColorNormal;
        return this;
    }

    public TabData setTextSelect(@ColorInt int textColorSelect) {
        this.textColorSelect = textColorSelect;
        return this;
    }

    public TabData setTag(String tag) {
        this.tag = tag;
        return this;
    }


    /**
     * Replaces the bundle reference, so any values added earlier with withParam are dropped. A
     * later withParam writes into the caller's own bundle.
     */
    public TabData setArguments(Bundle args) {
        this.args = args;
        return this;
    }


    /**
     * Creates the Bundle only when args is still null, so params added before or after
     * setArguments go into whichever bundle args holds at that moment.
     */
    public TabData withParam(String key, int value) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(key, value);
        return this;
    }


    public TabData withParam(String key, boolean value) {
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(key, value);
        return this;
    }

    public TabData withParam(String key, String value) {
        if (args == null) {
            args = new Bundle();
        }
        args.putString(key, value);
        return this;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @StringRes
    public int getTabRes() {
        return tabRes;
    }
}
