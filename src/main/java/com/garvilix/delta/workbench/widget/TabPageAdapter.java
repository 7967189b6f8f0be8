/*
 * Pager adapter that builds one fragment per tab description and rebuilds the whole set whenever
 * the tab list is replaced. Old fragments are removed from the manager synchronously before new
 * ones are created. Every item is reported as changed, so the pager recreates its pages when the
 * caller calls notifyDataSetChanged.
 */
package com.garvilix.delta.workbench.widget;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.garvilix.delta.workbench.util.AppUtil;
import com.garvilix.delta.workbench.widget.tab.TabData;

import java.util.ArrayList;
import java.util.List;

public class TabPageAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private FragmentManager fm;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private List<TabData> mTabs = new ArrayList<>();

    public TabPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fm = fm;
        mContext = context;
    }

    public void updateFragments(List<TabData> tabs) {
        updateFragments(tabs, null);
    }

    public void updateFragments(List<TabData> tabs, Bundle extra) {
        if (mFragments != null) {
            // FragmentPagerAdapter reuses fragments it finds under position-based tags, so the old
            // ones are removed and the transaction is executed at once. Otherwise the pager would
            // keep showing the old fragments instead of asking getItem for the new ones.
            FragmentTransaction transaction = fm.beginTransaction();
            for (Fragment f : mFragments) {
                transaction.remove(f);
            }
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
            mFragments.clear();
        }

        mTabs = tabs;
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            TabData tab = tabs.get(i);
            // Shared extras go in first and tab arguments second, so a key present in both, say
            // "id", takes the tab's value.
            Bundle args = new Bundle();
            if (extra != null) {
                args.putAll(extra);
            }
            if (tab.args != null) {
                args.putAll(tab.args);
            }
            Fragment fragment = Fragment.instantiate(mContext, tab.clazz.getName(), args);
            mFragments.add(fragment);
        }

    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return AppUtil.getString(mTabs.get(position).getTitleRes());
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports POSITION_NONE, so each notifyDataSetChanged destroys and recreates
        // all pages.
        return POSITION_NONE;
    }
}
