/*
 * Holds one process-wide set of one-key login state: the view, its config, a masked phone number
 * and a client id. Callers reach it through getInstance and read or set any field.
 */
package com.didi.thirdpartylogin.base.onekey;

/**
 * 一键登录按钮Model
 */
public class OneKeyLoginModel {
    private static volatile OneKeyLoginModel sInstance = null;
    private OneKeyViewConfig mOneKeyViewConfig;
    private OneKeyLoginViewBase mOneKeyLoginViewBase;
    private String mMaskPhoneNumber;
    private String mClientId;

    private OneKeyLoginModel() {
    }

    /**
     * Uses double-checked locking. The volatile field lets the unlocked first check see a fully
     * built object, and the second check inside the lock stops two threads from each creating one.
     */
    public static OneKeyLoginModel getInstance() {
        if (sInstance == null) {
            synchronized (OneKeyLoginModel.class) {
                if (sInstance == null) {
                    sInstance = new OneKeyLoginModel();
                }
            }
        }
        return sInstance;
    }

    public String getsMaskPhoneNumber() {
        return mMaskPhoneNumber;
    }

    public void setMaskPhoneNumber(String maskPhoneNumber) {
        mMaskPhoneNumber = maskPhoneNumber;
    }

    public OneKeyLoginViewBase getOneKeyLoginViewBase() {
        return mOneKeyLoginViewBase;
    }

    public void setOneKeyLoginViewBase(OneKeyLoginViewBase oneKeyLoginViewBase) {
        this.mOneKeyLoginViewBase = oneKeyLoginViewBase;
    }

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public OneKeyViewConfig getOneKeyViewConfig() {
        return mOneKeyViewConfig;
    }

    public void setOneKeyViewConfig(OneKeyViewConfig viewConfig) {
        mOneKeyViewConfig = viewConfig;
    }

    /**
     * Drops only the view and its config, so a held view can be collected; the phone number and
     * client id stay set.
     */
    public void recyclerView() {
        mOneKeyLoginViewBase = null;
        mOneKeyViewConfig = null;
    }
}
