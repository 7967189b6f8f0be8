package com.didi.unifylogin.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.view.ability.IVerifyCodeView;

/**
 * Base of the verify-code steps: holds the code view, its context and the flow's messenger (the phone the code was
 * sent to, the code type and the scene). Each step decides what the entered code is for in nextOperate().
 */
public abstract class BaseCodePresenter {
    protected IVerifyCodeView view;
    protected Context context;
    protected FragmentMessenger messenger;

    public BaseCodePresenter(@NonNull IVerifyCodeView view, @NonNull Context context) {
        this.view = view;
        this.context = context;
        this.messenger = view.getMessenger();
    }

    /** The scene of the flow this step belongs to. */
    public int getSceneNum() {
        return messenger.getSceneNum();
    }

    /** Goes on with the code the user entered. */
    public abstract void nextOperate();
}
