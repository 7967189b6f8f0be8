// Stand-in for the Flutter embedding (the Flutter engine is a host not rebuilt here): the v1 plugin registry's registrar.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }
}
