// Stand-in for the maker's in-app router (DRouter): the route table its build plugin generates, here the
// classes of the tree that carry @Router, @Interceptor or @Service; classes that are not in the build are skipped.
package com.didi.drouter.loader;

public final class RouterLoader {

    public static final String[] TARGETS = {
            "com.garvilix.delta.workbench.app.scheme.page.PageFlutter",
            "com.garvilix.delta.workbench.app.scheme.page.PageWeb",
            "com.garvilix.delta.workbench.devmode.ServerSwitchActivity",
            "com.garvilix.delta.workbench.scan.ScanHandler",
            "com.garvilix.delta.workbench.flutter.DeliveryHandler",
            "com.garvilix.delta.workbench.flutter.TelematicsHandler",
            "com.garvilix.delta.workbench.app.scheme.interceptor.WebHandler",
    };

    public static final String[] INTERCEPTORS = {
            "com.garvilix.delta.workbench.app.scheme.interceptor.PageInterceptor",
    };

    public static final String[] SERVICES = {
            "com.didi.nimble.MessageCenterDataGeneratorImpl",
    };

    private RouterLoader() {
    }
}
