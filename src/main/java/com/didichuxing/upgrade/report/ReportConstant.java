/*
 * Declares the string keys that name fields in upgrade report data: task, update type, version,
 * error, timing, download and retry details, plus network, IP, operator and phone.
 */
package com.didichuxing.upgrade.report;

public interface ReportConstant {

    String KEY_TASK_ID = "task_id";
    String KEY_UPDATE_TYPE = "update_type";
    String KEY_VERSION_ID = "version_id";
    String KEY_ERROR_CODE = "error_code";
    String KEY_ERROR_REASON = "error_reason";
    String KEY_TIME_LONG = "time_long";
    String KEY_DOWNLOAD_TYPE = "download_type";
    String KEY_RETRY_TIMES = "retry_times";
    String KEY_RETRY_REASON = "retry_reason";

    String KEY_NETWORK = "network";
    String KEY_IP = "ip";
    String KEY_OPERATOR = "operator";
    String KEY_PHONE = "phone";

}
