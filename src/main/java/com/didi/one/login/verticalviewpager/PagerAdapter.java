/*
 * The pager calls getCount to bound positions, instantiateItem to build a page and get back its
 * key object, and destroyItem with that same key.
 */
package com.didi.one.login.verticalviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of a VerticalViewPager.
 */
public abstract class PagerAdapter {
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
