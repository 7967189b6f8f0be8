// Stand-in for the Flutter embedding (the Flutter engine is a host not rebuilt here): the registrant the Flutter tool generates; the app's pubspec plugins are not built here, so none is added.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine engine) {
    }
}
