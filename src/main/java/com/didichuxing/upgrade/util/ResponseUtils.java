/*
 * Turns upgrade-server JSON bodies into beans. The switch answer becomes a CubeResponse and the
 * upgrade answer an UpdateResponse; both are read from the top-level errno and the data object,
 * and any parse exception becomes null.
 */
package com.didichuxing.upgrade.util;

import com.didichuxing.upgrade.bean.CubeResponse;
import com.didichuxing.upgrade.bean.UpdateResponse;

import org.json.JSONObject;

/**
 * Parses the upgrade server's answers: {"errno":0,"data":{...}}.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /** The switch answer: data.update (boolean) and data.interval (seconds); null when unreadable. */
    public static CubeResponse parseToCubeResponse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            JSONObject data = o.optJSONObject("data");
            // A missing errno becomes -1, and a missing data object gives update false and
            // interval 0, so a bare {} still yields a response with errno -1.
            return new CubeResponse(o.optInt("errno", -1), data != null && data.optBoolean("update"),
                    data == null ? 0 : data.optInt("interval"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The upgrade answer; null when errno is not 0 or the body is unreadable. */
    public static UpdateResponse parseToUpdateResponse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // Only errno 0 counts as success; a missing errno reads as -1 and is rejected.
            if (o.optInt("errno", -1) != 0) {
                return null;
            }
            JSONObject d = o.optJSONObject("data");
            UpdateResponse r = new UpdateResponse();
            // errno 0 without a data object returns a bean with its default field values rather
            // than null.
            if (d == null) {
                return r;
            }
            r.needUpdate = d.optBoolean("needUpdate");
            r.isForce = d.optBoolean("isForce");
            // String fields stay null when absent, while numbers and flags fall back to 0 and
            // false.
            r.apkUrl = d.optString("apkUrl", null);
            r.patchUrl = d.optString("patchUrl", null);
            r.apkMD5 = d.optString("apkMD5", null);
            r.updateBtn = d.optString("updateBtn", null);
            r.updateTitle = d.optString("updateTitle", null);
            r.updateDesc = d.optString("updateDesc", null);
            r.taskId = d.optInt("taskId");
            r.versionId = d.optInt("versionId");
            r.updateType = d.optInt("updateType");
            r.apkSize = d.optLong("apkSize");
            return r;
        } catch (Exception e) {
            return null;
        }
    }
}
