package com.didi.sdk.view.dialog;

import android.content.Context;

/**
 * Style of the shared dialogs and pickers for the product: set up once at start-up from the app's
 * primary colour.
 */
public final class ProductControllerStyleManager {

    private static final ProductControllerStyleManager INSTANCE = new ProductControllerStyleManager();

    private Context mContext;
    private int mPrimaryColor = 0xFF1E6FFF;

    private ProductControllerStyleManager() {
    }

    public static ProductControllerStyleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int id = mContext.getResources().getIdentifier("blue_primary", "color", mContext.getPackageName());
        if (id != 0) {
            mPrimaryColor = mContext.getResources().getColor(id);
        }
    }

    public boolean isInited() {
        return mContext != null;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }
}
