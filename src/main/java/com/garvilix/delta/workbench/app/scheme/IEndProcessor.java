/*
 * Final step that SchemeDispatcherActivity runs with the launching intent after scheduling
 * navigation, just before it finishes.
 */
package com.garvilix.delta.workbench.app.scheme;

import android.app.Activity;
import android.content.Intent;

/**
 * 解析完后，做收尾处理
 */
public interface IEndProcessor {

    void process(Activity context, Intent intent);
}
