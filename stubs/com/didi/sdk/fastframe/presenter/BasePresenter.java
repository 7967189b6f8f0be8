// Stand-in for the maker's fast-frame MVP kit: a presenter's base; makes its models (a Context constructor).
package com.didi.sdk.fastframe.presenter;

import android.content.Context;

import com.didi.sdk.fastframe.view.IView;

public class BasePresenter {
    protected final Context mContext;
    protected final IView mBaseView;

    public BasePresenter(Context context, IView view) {
        mContext = context;
        mBaseView = view;
    }

    protected <T> T getModel(Context context, Class<T> modelClass) {
        try {
            return modelClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no model " + modelClass.getName(), e);
        }
    }
}
