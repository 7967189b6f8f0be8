package com.garvilix.delta.workbench.app.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * 专门用于处理Router规则的Handler
 *
 * <p>
 *
 * 要注意：
 * 启动会用到Intent，可能需要Intent#setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP | xxx);
 */
public interface ISchemeProcessor {

    /**
     * 处理scheme（可以对其进行拦截和跳转）
     *
     * @param context 有可能是Activity类型的
     */
    void handle(@NonNull Context context, Intent intent, Uri uri);
}
