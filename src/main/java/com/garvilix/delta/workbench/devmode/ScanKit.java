/*
 * DoKit tool entry that opens the /scan route through DRouter and handles the scan result in a
 * callback. The callback reads the resultText string, routes it through DRouter again when it
 * begins with http, and otherwise shows it as a toast.
 */
package com.garvilix.delta.workbench.devmode;

import android.content.Context;
import android.text.TextUtils;

import com.didi.drouter.api.DRouter;
import com.didi.drouter.router.Result;
import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.garvilix.delta.workbench.R;
import com.garvilix.delta.workbench.util.AlertUtil;

public class ScanKit extends AbstractKit {

    @Override
    public void onClick(final Context context) {
        DRouter.build("/scan").start(context, (Result result) -> {
            String text = result.getString("resultText");
            // isEmpty covers both null and an empty string, so a scan with no text does nothing.
            if (!TextUtils.isEmpty(text)) {
                // This is a plain prefix test, so https links and any other text starting with
                // http are routed.
                if (text.startsWith("http")) {
                    DRouter.build(text).start(context);
                } else {
                    AlertUtil.toastCompleted(text);
                }
            }
        });
    }

    @Override
    public void onAppInit(Context context) {
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIcon() {
        return R.drawable.icon_qr_n;
    }

    @Override
    public int getName() {
        return R.string.scan;
    }
}
