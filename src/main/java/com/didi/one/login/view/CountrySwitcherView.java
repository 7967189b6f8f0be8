/*
 * Vertical pager of two flag images that advances on every tap and reports the matching
 * ECountryCode. The field index is shared state: the click handler moves it forward modulo the
 * image count, scrolls the pager and maps it to a code by ordinal. setItem and
 * getCurrentECountryCode use the same ordinal mapping, so page i stands for the code with ordinal
 * i and the order of flags in res has to follow the ECountryCode order.
 */
package com.didi.one.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.didi.one.login.globalization.ECountryCode;
import com.didi.one.login.verticalviewpager.PagerAdapter;
import com.didi.one.login.verticalviewpager.VerticalViewPager;
import com.didi.sdk.address.R;

import java.util.ArrayList;
import java.util.List;

public class CountrySwitcherView extends RelativeLayout {

    VerticalViewPager viewPager;

    private RelativeLayout rlParent;

    private List<ImageView> imageViewContainer = null;

    private CountryChangeListener countryChangeListener;

    public interface CountryChangeListener {
        void onCountryChange(ECountryCode eCountryCode);
    }

    /**
     * Current page position, which doubles as the ECountryCode ordinal; starts at 0, the first
     * flag.
     */
    private int index = 0;

    public CountrySwitcherView(Context context) {
        super(context);
        initView();
    }

    public CountrySwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountrySwitcherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.one_login_layout_v_country_switcher, this);
        rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        rlParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 循环滚动
                index = (index + 1) % imageViewContainer.size();
                viewPager.setCurrentItem(index);
                if (null != countryChangeListener) {
                    // The listener hears only about taps; setItem changes the page without calling
                    // it.
                    ECountryCode eCountryCode = ECountryCode.getECountryCodeByOrdinal(index);
                    countryChangeListener.onCountryChange(eCountryCode);
                }
            }
        });
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        imageViewContainer = new ArrayList<ImageView>();
        // Position in this array is the page position and therefore the ordinal passed to
        // getECountryCodeByOrdinal.
        int[] res = new int[]{R.drawable.one_login_img_china_flag, R.drawable.one_login_img_usa_flag};
        for (int i : res) {
            ImageView iv = new ImageView(view.getContext());
            iv.setBackgroundResource(i);
            imageViewContainer.add(iv);
        }
        CountrySwitcherAdapter adapter = new CountrySwitcherAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
    }

    private class CountrySwitcherAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // getCount equals the list size, so positions already fall inside the list; the modulo
            // keeps every lookup within it.
            container.removeView(imageViewContainer.get(position % imageViewContainer.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View childView = imageViewContainer.get(position % imageViewContainer.size());
            container.addView(childView);
            return childView;
        }

        @Override
        public int getCount() {
            return imageViewContainer.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void setCountryChangeListener(CountryChangeListener countryChangeListener) {
        this.countryChangeListener = countryChangeListener;
    }

    public ECountryCode getCurrentECountryCode() {
        return ECountryCode.getECountryCodeByOrdinal(index);
    }

    /**
     * Counts ordinals while walking values(); on a match both index and the pager move. With no
     * match, such as null, nothing changes.
     */
    public void setItem(ECountryCode eCountryCode) {
        int i = 0;
        for (ECountryCode temp : ECountryCode.values()) {
            if (eCountryCode == temp) {
                index = i;
                viewPager.setCurrentItem(index);
            }
            i++;
        }
    }

}
