/*
 * Adds an AbstractKit entry, with its label and icon taken from resources, that opens
 * DeliveryActivity with a new engine on the DevTest Flutter route when clicked.
 */
package com.garvilix.delta.workbench.flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.garvilix.delta.workbench.R;

public class FlutterDevKit extends AbstractKit {

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getName() {
        return R.string.flutter_test;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_flutter;
    }

    @Override
    public void onAppInit(Context context) {

    }

    @Override
    public void onClick(Context context) {
        Intent intent = DeliveryActivity.withNewEngine(DeliveryActivity.class)
                .initialRoute("rentalops://ops.example/page/DevTest")
                .build(context);
        // NEW_TASK is needed from a non-Activity context. SINGLE_TOP makes a repeated click reuse
        // a DeliveryActivity already at the top of the stack instead of stacking another.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
