/*
 * Shows country flags in a vertical pager and moves to the next flag on each tap of the parent
 * layout, wrapping back to the first. index is the shared position: the tap handler, setItem and
 * getCurrentECountryCode all read or set it. It is turned into an ECountryCode by ordinal, so the
 * order of the flag array has to match the order of the enum. A tap reports the new code to the
 * registered listener, while setItem moves the pager without calling it.
 */
package com.didi.one.login.card.view.component;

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

public class CardCountrySwitcherView extends RelativeLayout {

    //回调，告知activity当前点击的国家码变化了
    public interface CountryChangeListener {
        void onCountryChange(ECountryCode newCountryCode);
    }

    private CountryChangeListener countryChangeListener;
    private RelativeLayout rlParent;
    /**
     * One ImageView for each flag, built once and reused by the adapter as the pages.
     */
    private List<ImageView> imageViewContainer = null;
    /**
     * The current page, which is also the ECountryCode ordinal; it starts at 0, the first flag.
     */
    private int index = 0;
    VerticalViewPager viewPager;

    public CardCountrySwitcherView(Context context) {
        super(context);
        initView();
    }

    public CardCountrySwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CardCountrySwitcherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.one_login_layout_v_card_country_switcher, this);
        rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        rlParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with two flags: index 0 becomes 1, then (1 + 1) % 2 = 0 wraps back to
                // the first flag.
                index = (index + 1) % imageViewContainer.size();
                viewPager.setCurrentItem(index);
                if (countryChangeListener != null) {
                    ECountryCode tmpCode = ECountryCode.getECountryCodeByOrdinal(index); //这里默认了会按照index的顺序来进行切换
                    countryChangeListener.onCountryChange(tmpCode);
                }
            }
        });
        // Looked up on this view after inflate has attached the layout to it, so the pager is
        // already a child here.
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        imageViewContainer = new ArrayList<>();
        //注意这里的顺序就是用于viewpageradapter的顺序，也就是说是change操作时的顺序
        int[] arr = new int[]{
                R.drawable.one_login_img_china_flag,
                R.drawable.one_login_img_usa_flag
        };
        // Each drawable becomes one page, in array order, so the position of a page equals the
        // position of its flag in arr.
        for (int i : arr) {
            ImageView imageView = new ImageView(view.getContext());
            imageView.setBackgroundResource(i);
            imageViewContainer.add(imageView);
        }
        CountrySwitcherAdapter countrySwitcherAdapter = new CountrySwitcherAdapter();
        viewPager.setAdapter(countrySwitcherAdapter);
        viewPager.setCurrentItem(index);
    }

    public void setCountryChangeListener(CountryChangeListener countryChangeListener) {
        this.countryChangeListener = countryChangeListener;
    }

    public ECountryCode getCurrentECountryCode() {
        ECountryCode tmpECountryCode = ECountryCode.getECountryCodeByOrdinal(index);
        return tmpECountryCode;
    }

    /**
     * 切换到指定的index
     * @param eCountryCode 目前仅用于在直接从登录进入验证，而不是发送验证码的时候设置对应的选项
     */
    public void setItem(ECountryCode eCountryCode) {
        // The local index counts enum ordinals. On a match, this.index and the pager move to that
        // position. A code with no match leaves both unchanged.
        int index = 0;
        ECountryCode[] arr=ECountryCode.values();
        for(ECountryCode slot:arr) {
            if(eCountryCode==slot) {
                this.index = index;
                viewPager.setCurrentItem(this.index);
            }
            index++;
        }
    }

    private class CountrySwitcherAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is the flag count, two with the array above.
            return imageViewContainer.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // position % size maps a page position onto a flag; for example, position 3 with two
            // flags resolves to flag 1.
            container.removeView(imageViewContainer.get(position % imageViewContainer.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ImageView itself is returned as the page key, and isViewFromObject matches it by
            // identity.
            ImageView imageView = imageViewContainer.get(position % imageViewContainer.size());
            container.addView(imageView);

            return imageView;
        }
    }

}
