// Stand-in for the Flutter embedding (the Flutter engine is a host not rebuilt here): the activity a plugin is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
