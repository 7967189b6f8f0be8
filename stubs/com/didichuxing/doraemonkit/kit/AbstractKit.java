// Stand-in for the maker's debug panel SDK (DoKit, RPC variant): a panel entry.
package com.didichuxing.doraemonkit.kit;

import android.content.Context;

public abstract class AbstractKit {
    public abstract int getCategory();

    public abstract int getName();

    public abstract int getIcon();

    public abstract void onClick(Context context);

    public abstract void onAppInit(Context context);
}
