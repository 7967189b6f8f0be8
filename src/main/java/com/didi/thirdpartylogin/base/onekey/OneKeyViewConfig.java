/*
 * Holds the layout and styling settings for a one-key login screen: navigation bar, logo, phone
 * number field, login button, slogan, privacy text and checkbox, plus two caller-supplied views.
 * Callers set values on the nested Builder through chained setters and then call build(), which
 * copies every Builder field into a new instance. The finished object exposes only getters, so its
 * fields are fixed once build() returns. Any setting never given keeps the Java default: 0 for
 * ints, false for booleans and null for strings, drawables and views.
 */
package com.didi.thirdpartylogin.base.onekey;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Only Builder.build() can create an instance, because the constructor is private. No field is
 * reassigned after construction. Drawables and views are held by reference, so changes made to
 * those objects elsewhere still show through the getters.
 */
public class OneKeyViewConfig {

    // navigation
    private int mNavColor;
    /**
     * Navigation settings. No check is made on any of these values, so zero or negative sizes and
     * margins are kept exactly as given.
     */
    private String mNavText;
    private int mNavTextColor;
    private int mNavTextSize;
    private Drawable mNavBackImage;
    private int mNavBackWidth;
    private int mNavBackHeight;
    private boolean mNavBackHidden;
    private int mNavBackMarginLeft;
    private int mNavBackMarginTop;
    private boolean mNavHidden;

    // logo
    private boolean mLogoHidden;

    // phone
    private int mNumColor;
    /**
     * Phone number field settings. Like every int here, each one reads 0 when its setter was never
     * called.
     */
    private int mNumMarginNav;
    private int mNumMarginLeft;
    private int mNumFieldWidth;
    private int mNumFieldHeight;
    private int mNumSize;

    // login
    private String mLoginText;
    /**
     * Login button settings. The text and image may stay null if never set.
     */
    private int mLoginTextColor;
    private Drawable mLoginImg;
    private int mLoginMarginNav;
    private int mLoginWidth;
    private int mLoginHeight;
    private int mLoginMarginLeft;
    private int mLoginTextSize;

    // slogan
    private boolean mSloganHidden;

    // privacy protocol
    private int mPrivacyProtocolColor;
    /**
     * Privacy settings. The checked and unchecked drawables are set separately, so either one may
     * be null while the other is set.
     */
    private int mPrivacyTextColor;
    private int mPrivacyTextSize;
    private int mPrivacyMarginNav;
    private int mPrivacyMarginLeft;
    private Drawable mPrivacyCheckedImg;
    private Drawable mPrivacyUnCheckedImg;
    private int mPrivacyCheckMarginLeft;
    private int mPrivacyCheckMarginRight;
    private int mPrivacyCheckMarginTop;
    private int mPrivacyCheckMarginBottom;
    private String mPrivacyPrefixText;
    private String mPrivacySuffixText;

    // hint view
    private View mHintView;

    // other way view
    private View mOtherWayView;

    /**
     * Returns whatever int was passed to setNavColor, or 0 if that setter was never called. The
     * value is not checked against any color format.
     */
    public int getNavColor() {
        return mNavColor;
    }

    public String getNavText() {
        return mNavText;
    }

    public int getNavTextColor() {
        return mNavTextColor;
    }

    public int getNavTextSize() {
        return mNavTextSize;
    }

    /**
     * May return null when setNavBackImage was never called or was given null.
     */
    public Drawable getNavBackImage() {
        return mNavBackImage;
    }

    public int getNavBackWidth() {
        return mNavBackWidth;
    }

    public int getNavBackHeight() {
        return mNavBackHeight;
    }

    /**
     * Reads false unless setNavBackHidden(true) was called. This flag is stored apart from
     * isNavHidden, and nothing here links the two.
     */
    public boolean isNavBackHidden() {
        return mNavBackHidden;
    }

    public int getNavBackMarginLeft() {
        return mNavBackMarginLeft;
    }

    public int getNavBackMarginTop() {
        return mNavBackMarginTop;
    }

    /**
     * Kept independent of the other navigation values, so setting this flag does not clear or
     * change them.
     */
    public boolean isNavHidden() {
        return mNavHidden;
    }

    public boolean isLogoHidden() {
        return mLogoHidden;
    }

    public int getNumColor() {
        return mNumColor;
    }

    public int getNumMarginNav() {
        return mNumMarginNav;
    }

    public int getNumMarginLeft() {
        return mNumMarginLeft;
    }

    public int getNumFieldWidth() {
        return mNumFieldWidth;
    }

    public int getNumFieldHeight() {
        return mNumFieldHeight;
    }

    public int getNumSize() {
        return mNumSize;
    }

    /**
     * Null unless setLoginText was called with a non-null string. An empty string is stored as is.
     */
    public String getLoginText() {
        return mLoginText;
    }

    public int getLoginTextColor() {
        return mLoginTextColor;
    }

    public Drawable getLoginImg() {
        return mLoginImg;
    }

    public int getLoginMarginNav() {
        return mLoginMarginNav;
    }

    public int getLoginWidth() {
        return mLoginWidth;
    }

    public int getLoginHeight() {
        return mLoginHeight;
    }

    public int getLoginMarginLeft() {
        return mLoginMarginLeft;
    }

    public int getLoginTextSize() {
        return mLoginTextSize;
    }

    public boolean isSloganHidden() {
        return mSloganHidden;
    }

    /**
     * Two separate colors are kept for the privacy area, one here and one in getPrivacyTextColor;
     * each defaults to 0 on its own.
     */
    public int getPrivacyProtocolColor() {
        return mPrivacyProtocolColor;
    }

    public int getPrivacyTextColor() {
        return mPrivacyTextColor;
    }

    public int getPrivacyTextSize() {
        return mPrivacyTextSize;
    }

    public int getPrivacyMarginNav() {
        return mPrivacyMarginNav;
    }

    public int getPrivacyMarginLeft() {
        return mPrivacyMarginLeft;
    }

    /**
     * Returns the same Drawable instance that was handed to the Builder; no copy is made.
     */
    public Drawable getPrivacyCheckedImg() {
        return mPrivacyCheckedImg;
    }

    public Drawable getPrivacyUnCheckedImg() {
        return mPrivacyUnCheckedImg;
    }

    /**
     * The four checkbox margins are set one at a time. Any margin that is not set reads 0, so
     * setting only the left margin leaves right, top and bottom at 0.
     */
    public int getPrivacyCheckMarginLeft() {
        return mPrivacyCheckMarginLeft;
    }

    public int getPrivacyCheckMarginRight() {
        return mPrivacyCheckMarginRight;
    }

    public int getPrivacyCheckMarginTop() {
        return mPrivacyCheckMarginTop;
    }

    public int getPrivacyCheckMarginBottom() {
        return mPrivacyCheckMarginBottom;
    }

    /**
     * Prefix and suffix texts are stored separately and either may be null.
     */
    public String getPrivacyPrefixText() {
        return mPrivacyPrefixText;
    }

    public String getPrivacySuffixText() {
        return mPrivacySuffixText;
    }

    /**
     * Returns the caller's own View object, shared by reference with the Builder it came from.
     */
    public View getHintView() {
        return mHintView;
    }

    /**
     * Like getHintView, this is the exact View instance the caller supplied, or null.
     */
    public View getOtherWayView() {
        return mOtherWayView;
    }

    /**
     * Copies every Builder field one by one, so the new object captures the Builder's state at the
     * moment build() runs. A new setting needs a field here, a matching Builder field and setter,
     * a copy line in this constructor and a getter; if the copy line is left out, the getter
     * always returns the default.
     */
    private OneKeyViewConfig(Builder builder) {
        mNavColor = builder.mNavColor;
        mNavText = builder.mNavText;
        mNavTextColor = builder.mNavTextColor;
        mNavTextSize = builder.mNavTextSize;
        mNavBackImage = builder.mNavBackImage;
        mNavBackWidth = builder.mNavBackWidth;
        mNavBackHeight = builder.mNavBackHeight;
        mNavBackHidden = builder.mNavBackHidden;
        mNavBackMarginLeft = builder.mNavBackMarginLeft;
        mNavBackMarginTop = builder.mNavBackMarginTop;
        mNavHidden = builder.mNavHidden;
        mLogoHidden = builder.mLogoHidden;
        mNumColor = builder.mNumColor;
        mNumMarginNav = builder.mNumMarginNav;
        mNumMarginLeft = builder.mNumMarginLeft;
        mNumFieldWidth = builder.mNumFieldWidth;
        mNumFieldHeight = builder.mNumFieldHeight;
        mNumSize = builder.mNumSize;
        mLoginText = builder.mLoginText;
        mLoginTextColor = builder.mLoginTextColor;
        mLoginImg = builder.mLoginImg;
        mLoginMarginNav = builder.mLoginMarginNav;
        mLoginWidth = builder.mLoginWidth;
        mLoginHeight = builder.mLoginHeight;
        mLoginMarginLeft = builder.mLoginMarginLeft;
        mLoginTextSize = builder.mLoginTextSize;
        mSloganHidden = builder.mSloganHidden;
        mPrivacyProtocolColor = builder.mPrivacyProtocolColor;
        mPrivacyTextColor = builder.mPrivacyTextColor;
        mPrivacyTextSize = builder.mPrivacyTextSize;
        mPrivacyMarginNav = builder.mPrivacyMarginNav;
        mPrivacyMarginLeft = builder.mPrivacyMarginLeft;
        mPrivacyCheckedImg = builder.mPrivacyCheckedImg;
        mPrivacyUnCheckedImg = builder.mPrivacyUnCheckedImg;
        mPrivacyCheckMarginLeft = builder.mPrivacyCheckMarginLeft;
        mPrivacyCheckMarginRight = builder.mPrivacyCheckMarginRight;
        mPrivacyCheckMarginTop = builder.mPrivacyCheckMarginTop;
        mPrivacyCheckMarginBottom = builder.mPrivacyCheckMarginBottom;
        mPrivacyPrefixText = builder.mPrivacyPrefixText;
        mPrivacySuffixText = builder.mPrivacySuffixText;
        mHintView = builder.mHintView;
        mOtherWayView = builder.mOtherWayView;
    }

    /**
     * A mutable holder that gathers settings before build(). The Builder keeps its values after
     * build(), so it can be reused: calling build() again gives another instance with the current
     * values, and later setter calls do not change configs already built.
     */
    public static final class Builder {

        // navigation
        private int mNavColor;
        private String mNavText;
        private int mNavTextColor;
        private int mNavTextSize;
        private Drawable mNavBackImage;
        private int mNavBackWidth;
        private int mNavBackHeight;
        private boolean mNavBackHidden;
        private int mNavBackMarginLeft;
        private int mNavBackMarginTop;
        private boolean mNavHidden;

        // logo
        private boolean mLogoHidden;

        // phone
        private int mNumColor;
        private int mNumMarginNav;
        private int mNumMarginLeft;
        private int mNumFieldWidth;
        private int mNumFieldHeight;
        private int mNumSize;

        // login
        private String mLoginText;
        private int mLoginTextColor;
        private Drawable mLoginImg;
        private int mLoginMarginNav;
        private int mLoginWidth;
        private int mLoginHeight;
        private int mLoginMarginLeft;
        private int mLoginTextSize;

        // slogan
        private boolean mSloganHidden;

        // privacy protocol
        private int mPrivacyProtocolColor;
        private int mPrivacyTextColor;
        private int mPrivacyTextSize;
        private int mPrivacyMarginNav;
        private int mPrivacyMarginLeft;
        private Drawable mPrivacyCheckedImg;
        private Drawable mPrivacyUnCheckedImg;
        private int mPrivacyCheckMarginLeft;
        private int mPrivacyCheckMarginRight;
        private int mPrivacyCheckMarginTop;
        private int mPrivacyCheckMarginBottom;
        private String mPrivacyPrefixText;
        private String mPrivacySuffixText;

        // hint view
        private View mHintView;

        // other way view
        private View mOtherWayView;

        /**
         * Each setter stores its argument without any check and returns this so calls can be
         * chained. Calling a setter twice keeps only the last value, for example setNavColor(1)
         * then setNavColor(2) leaves 2.
         */
        public Builder setNavColor(int navColor) {
            mNavColor = navColor;
            return this;
        }

        public Builder setNavText(String navText) {
            mNavText = navText;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            mNavTextColor = navTextColor;
            return this;
        }

        public Builder setNavTextSize(int navTextSize) {
            mNavTextSize = navTextSize;
            return this;
        }

        /**
         * Stores a reference to the given Drawable, so the built config and the caller share the
         * same object.
         */
        public Builder setNavBackImage(Drawable navBackImage) {
            mNavBackImage = navBackImage;
            return this;
        }

        public Builder setNavBackWidth(int navBackWidth) {
            mNavBackWidth = navBackWidth;
            return this;
        }

        public Builder setNavBackHeight(int navBackHeight) {
            mNavBackHeight = navBackHeight;
            return this;
        }

        /**
         * Passing false after an earlier true puts the flag back to its default.
         */
        public Builder setNavBackHidden(boolean navBackHidden) {
            mNavBackHidden = navBackHidden;
            return this;
        }

        public Builder setNavBackMarginLeft(int navBackMarginLeft) {
            mNavBackMarginLeft = navBackMarginLeft;
            return this;
        }

        public Builder setNavBackMarginTop(int navBackMarginTop) {
            mNavBackMarginTop = navBackMarginTop;
            return this;
        }

        /**
         * Stored as a separate flag. The Builder does not clear or override the back-button
         * settings when this is true.
         */
        public Builder setNavHidden(boolean navHidden) {
            mNavHidden = navHidden;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            mLogoHidden = logoHidden;
            return this;
        }

        /**
         * The number color, like every int setting, defaults to 0 when not set.
         */
        public Builder setNumColor(int numColor) {
            mNumColor = numColor;
            return this;
        }

        public Builder setNumMarginNav(int numMarginNav) {
            mNumMarginNav = numMarginNav;
            return this;
        }

        public Builder setNumMarginLeft(int numMarginLeft) {
            mNumMarginLeft = numMarginLeft;
            return this;
        }

        public Builder setNumFieldWidth(int numFieldWidth) {
            mNumFieldWidth = numFieldWidth;
            return this;
        }

        public Builder setNumFieldHeight(int numFieldHeight) {
            mNumFieldHeight = numFieldHeight;
            return this;
        }

        public Builder setNumSize(int numSize) {
            mNumSize = numSize;
            return this;
        }

        /**
         * Null is accepted and simply leaves the login text unset.
         */
        public Builder setLoginText(String loginText) {
            mLoginText = loginText;
            return this;
        }

        public Builder setLoginTextColor(int loginTextColor) {
            mLoginTextColor = loginTextColor;
            return this;
        }

        /**
         * Keeps the Drawable reference as given; null is allowed.
         */
        public Builder setLoginImg(Drawable loginImg) {
            mLoginImg = loginImg;
            return this;
        }

        public Builder setLoginMarginNav(int loginMarginNav) {
            mLoginMarginNav = loginMarginNav;
            return this;
        }

        public Builder setLoginWidth(int loginWidth) {
            mLoginWidth = loginWidth;
            return this;
        }

        public Builder setLoginHeight(int loginHeight) {
            mLoginHeight = loginHeight;
            return this;
        }

        public Builder setLoginMarginLeft(int loginMarginLeft) {
            mLoginMarginLeft = loginMarginLeft;
            return this;
        }

        public Builder setLoginTextSize(int loginTextSize) {
            mLoginTextSize = loginTextSize;
            return this;
        }

        public Builder setSloganHidden(boolean sloganHidden) {
            mSloganHidden = sloganHidden;
            return this;
        }

        public Builder setPrivacyProtocolColor(int privacyProtocolColor) {
            mPrivacyProtocolColor = privacyProtocolColor;
            return this;
        }

        public Builder setPrivacyTextColor(int privacyTextColor) {
            mPrivacyTextColor = privacyTextColor;
            return this;
        }

        public Builder setPrivacyTextSize(int privacyTextSize) {
            mPrivacyTextSize = privacyTextSize;
            return this;
        }

        public Builder setPrivacyMarginNav(int privacyMarginNav) {
            mPrivacyMarginNav = privacyMarginNav;
            return this;
        }

        public Builder setPrivacyMarginLeft(int privacyMarginLeft) {
            mPrivacyMarginLeft = privacyMarginLeft;
            return this;
        }

        /**
         * The checked and unchecked images are separate references. Setting one does not set the
         * other.
         */
        public Builder setPrivacyCheckedImg(Drawable privacyCheckedImg) {
            mPrivacyCheckedImg = privacyCheckedImg;
            return this;
        }

        public Builder setPrivacyUnCheckedImg(Drawable privacyUnCheckedImg) {
            mPrivacyUnCheckedImg = privacyUnCheckedImg;
            return this;
        }

        public Builder setPrivacyCheckMarginLeft(int privacyCheckMarginLeft) {
            mPrivacyCheckMarginLeft = privacyCheckMarginLeft;
            return this;
        }

        public Builder setPrivacyCheckMarginRight(int privacyCheckMarginRight) {
            mPrivacyCheckMarginRight = privacyCheckMarginRight;
            return this;
        }

        public Builder setPrivacyCheckMarginTop(int privacyCheckMarginTop) {
            mPrivacyCheckMarginTop = privacyCheckMarginTop;
            return this;
        }

        public Builder setPrivacyCheckMarginBottom(int privacyCheckMarginBottom) {
            mPrivacyCheckMarginBottom = privacyCheckMarginBottom;
            return this;
        }

        /**
         * The prefix is kept apart from the suffix, and either may be left null.
         */
        public Builder setPrivacyPrefixText(String privacyPrefixText) {
            mPrivacyPrefixText = privacyPrefixText;
            return this;
        }

        public Builder setPrivacySuffixText(String privacySuffixText) {
            mPrivacySuffixText = privacySuffixText;
            return this;
        }

        /**
         * Stores the caller's View by reference. Every config built from this Builder afterwards
         * shares that same instance.
         */
        public Builder setHintView(View hintView) {
            mHintView = hintView;
            return this;
        }

        /**
         * Same handling as setHintView: the reference is stored as given, and null is allowed.
         */
        public Builder setOtherWayView(View otherWayView) {
            mOtherWayView = otherWayView;
            return this;
        }

        /**
         * Creates a new config from the current field values each time it is called. It does not
         * check that required settings were given, so build() on a fresh Builder returns a config
         * full of defaults.
         */
        public OneKeyViewConfig build() {
            return new OneKeyViewConfig(this);
        }
    }
}
