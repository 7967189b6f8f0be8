/*
 * Builds the one-key login page config: navigation bar, login button, phone number, privacy row,
 * plus two TextViews built in code (a bold title and a bottom link). Theme drawables and colours
 * come from the theme that LoginPreferredConfig.getThemeResInt() returns, read through the two
 * private helpers; only the colours have a resource fallback. Each call creates new TextView
 * instances and a new config, so every screen gets its own views.
 */
package com.didi.unifylogin.onekey;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.thirdpartylogin.base.onekey.OneKeyViewConfig;
import com.didi.unifylogin.R;
import com.didi.unifylogin.api.LoginPreferredConfig;
import com.didi.unifylogin.base.utils.ScreenUtil;

public class OneKeyConfigUtil {

    public static OneKeyViewConfig getOneKeyViewConfig(Context context) {
        Resources resources = context.getResources();
        // A drawable has no fallback: if the login theme does not define the attribute,
        // TypedArray.getDrawable returns null and null is passed to the builder.
        Drawable drawable = getThemeDrawable(context, R.attr.titlebar_leftview_back_image);
        Drawable drawable1 = getThemeDrawable(context, R.attr.login_unify_selector_button);
        Drawable drawable2 = getThemeDrawable(context, R.attr.login_unify_selector_law_checkbox);
        // The colour resources are defaults, used only when the theme lacks the attribute; see
        // getThemeColorInt.
        int color_btn_text = getThemeColorInt(context, R.attr.login_unify_color_btn_text, resources.getColor(com.didi.one.unifylogin.login.R.color.login_unify_color_next_btn_text));
        int color_them = getThemeColorInt(context, R.attr.login_unify_color_basic_theme, resources.getColor(com.didi.one.unifylogin.login.R.color.login_unify_color_common_yellow));
        TextView tv_hint = new TextView(context);
        tv_hint.setText(context.getString(com.didi.one.unifylogin.login.R.string.login_unify_cmcc_auth_title));
        tv_hint.setTextColor(resources.getColor(com.didi.one.unifylogin.login.R.color.login_unify_color_title));
        // TextView.setTextSize(float) reads its argument as sp, so the pixel size from
        // getDimension is converted back to sp first.
        tv_hint.setTextSize(ScreenUtil.px2sp(context, resources.getDimension(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_24dp)));
        tv_hint.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are pixel sizes from resources: 20dp on the left and right, 10dp on top, nothing
        // at the bottom.
        params.setMargins(resources.getDimensionPixelSize(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_20dp), resources.getDimensionPixelSize(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_10dp),
                resources.getDimensionPixelSize(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_20dp), 0);

        tv_hint.setLayoutParams(params);

        TextView otherWayTv_hint = new TextView(context);
        otherWayTv_hint.setText(context.getString(com.didi.one.unifylogin.login.R.string.login_unify_third_hint));
        otherWayTv_hint.setTextColor(color_them);
        otherWayTv_hint.setTextSize(ScreenUtil.px2sp(context, resources.getDimension(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_12dp)));
        RelativeLayout.LayoutParams otherWayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 50dp bottom gap is converted with dp2px first.
        otherWayParams.setMargins(0, 0, 0, ScreenUtil.dp2px(context, 50));
        otherWayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherWayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        otherWayTv_hint.setLayoutParams(otherWayParams);

        // The plain numbers here (18, 10, 45, 225, 50, 180, 20, 6) go into the builder
        // unconverted, so their unit is the builder's to decide. The login width is the screen
        // width minus 40, so a reported width of 360 gives 320. The same checkbox drawable is
        // passed for both privacy states.
        OneKeyViewConfig config = (new OneKeyViewConfig.Builder())
                .setNavBackImage(drawable)
                .setNavColor(resources.getColor(com.didi.mi.R.color.white))
                .setNavHidden(false)
                .setNavBackHidden(false)
                .setNavBackHeight(18)
                .setNavBackWidth(18)
                .setNavBackMarginLeft(10)
                .setNavBackMarginTop(10)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setLoginText(context.getString(com.didi.one.unifylogin.login.R.string.login_unify_cmcc_next_step))
                .setLoginTextSize(ScreenUtil.px2sp(context, resources.getDimension(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_16dp)))
                .setLoginTextColor(color_btn_text)
                .setLoginImg(drawable1)
                .setLoginWidth(ScreenUtil.getScreenWidth(context, true) - 40)
                .setLoginHeight(45)
                .setLoginMarginNav(225)
                .setNumColor(resources.getColor(com.didi.one.unifylogin.login.R.color.login_unify_color_subtitle))
                .setNumSize(ScreenUtil.px2sp(context, resources.getDimension(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_20dp)))
                .setNumMarginNav(50)
                .setNumMarginLeft(20)
                .setPrivacyMarginNav(180)
                .setPrivacyCheckedImg(drawable2)
                .setPrivacyUnCheckedImg(drawable2)
                .setPrivacyCheckMarginLeft(20)
                .setPrivacyCheckMarginRight(6)
                .setPrivacyTextSize(ScreenUtil.px2sp(context, resources.getDimension(com.didi.one.unifylogin.login.R.dimen.login_unify_dimen_12dp)))
                .setPrivacyTextColor(resources.getColor(com.didi.one.unifylogin.login.R.color.login_unify_color_agree_text))
                .setPrivacyProtocolColor(color_them)
                .setPrivacyPrefixText(context.getString(com.didi.one.unifylogin.login.R.string.login_unify_str_agree))
                .setPrivacySuffixText("")
                .setHintView(tv_hint)
                .setOtherWayView(otherWayTv_hint)
                .build();
        return config;
    }

    /**
     * Resolves one attribute against the login theme and returns the drawable at index 0.
     * recycle() must run after the read, because a TypedArray is pooled and must not be used once
     * recycled.
     */
    private static Drawable getThemeDrawable(Context context, int attrId) {
        int[] attrsArray = {attrId};
        TypedArray a = context.obtainStyledAttributes(LoginPreferredConfig.getThemeResInt(), attrsArray);
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    /**
     * Same theme lookup as getThemeDrawable, but getColor returns defaultColor when the theme does
     * not set the attribute.
     */
    private static int getThemeColorInt(Context context, int attrId, int defaultColor) {
        int[] attrsArray = {attrId};
        TypedArray a = context.obtainStyledAttributes(LoginPreferredConfig.getThemeResInt(), attrsArray);
        int color = a.getColor(0, defaultColor);
        a.recycle();
        return color;
    }
}
