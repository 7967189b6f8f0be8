/*
 * Opens TelematicsActivity with a new engine on its TBox home Flutter route for the
 * "/telematics/tbox" router path.
 */
package com.garvilix.delta.workbench.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.didi.drouter.annotation.Router;
import com.didi.drouter.router.IRouterHandler;
import com.didi.drouter.router.Request;
import com.didi.drouter.router.Result;

@Router(path = "/telematics/tbox")
public class TelematicsHandler implements IRouterHandler {
    @Override
    public void handle(@NonNull Request request, @NonNull Result result) {
        Context context = request.getContext();
        Intent intent = TelematicsActivity.withNewEngine(TelematicsActivity.class)
                .initialRoute("telematics://app.example/page/TBoxHomePage")
                .build(context);
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The request's
        // parameters are not read, and result is left untouched.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
