/*
 * Handles the SCAN route by launching a scan. Because the route is registered with waiting = true,
 * the router request stays open until the scan callback stores the text under SCAN_RESULT and
 * calls complete.
 */
package com.garvilix.delta.workbench.scan;

import androidx.annotation.NonNull;

import com.didi.drouter.annotation.Router;
import com.didi.drouter.router.IRouterHandler;
import com.didi.drouter.router.Request;
import com.didi.drouter.router.Result;
import com.garvilix.delta.workbench.router.SchemeConfig;

@Router(path = SchemeConfig.SCAN, waiting = true)
public class ScanHandler implements IRouterHandler {
    @Override
    public void handle(@NonNull final Request request, @NonNull final Result result) {
        ScanUtil.startScan(resultText -> {
            // resultText can be null after a cancelled or rejected scan; it is stored anyway and
            // the request is still completed.
            result.putExtra(ScanUtil.SCAN_RESULT, resultText);
            result.complete(request);
        });
    }
}
