// Stand-in for the Flutter embedding (the Flutter engine is a host not rebuilt here): the channel between Dart and the platform; here it keeps the platform's method-call handlers by
// channel name, and a caller playing the Dart side reaches them with invokeFromDart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Dart side to platform: runs the handler of the channel; false when none is set. */
    boolean invokeFromDart(String channel, MethodCall call, MethodChannel.Result result);

    /** Platform side to Dart: no Dart runs on this host, so the call is answered notImplemented. */
    void invokeOnDart(String channel, MethodCall call, MethodChannel.Result result);
}
