package com.didi.sdk.view.picker;

/**
 * The popup was closed without a pick.
 */
public interface OnCloseClickListener {
    void onCloseClick();
}
