// Stand-in for the maker's in-app router (DRouter): callback that receives the started activity's result.
package com.didi.drouter.visible;

import android.content.Intent;

import com.didi.drouter.router.Result;
import com.didi.drouter.router.RouterCallback;

public abstract class ActivityCallback implements RouterCallback {

    @Override
    public void onResult(Result result) {
    }

    public abstract void onActivityResult(int resultCode, Intent data);
}
