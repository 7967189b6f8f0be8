/*
 * DoKit tool entry whose click opens ServerSwitchActivity. The remaining overrides supply a
 * category number, an icon and a name resource, and app init does nothing.
 */
package com.garvilix.delta.workbench.devmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.garvilix.delta.workbench.R;

public class EnvSwitchKit extends AbstractKit {

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, ServerSwitchActivity.class);
        // On Android, starting an activity from a non-Activity context such as the application
        // context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onAppInit(Context context) {}

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    public int getName() {
        return R.string.dev_entrance;
    }
}
