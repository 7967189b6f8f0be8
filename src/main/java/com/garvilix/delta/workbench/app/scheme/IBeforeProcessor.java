package com.garvilix.delta.workbench.app.scheme;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * 拦截器，可能登录过期，就会被拦截
 */
public interface IBeforeProcessor {

    /**
     * @return true: 拦截 false:放行
     */
    boolean interceptor(Activity context, @Nullable Intent intent);
}
