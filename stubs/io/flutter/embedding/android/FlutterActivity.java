// Stand-in for the Flutter embedding (the Flutter engine is a host not rebuilt here): the activity of a Flutter screen: makes (or takes from the cache) its engine, lets the subclass
// configure it and shows a placeholder view naming the initial route (no Dart UI runs on this host).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {

    public static final String EXTRA_INITIAL_ROUTE = "route";
    public static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private String initialRoute = "/";

        protected NewEngineIntentBuilder(Class<? extends FlutterActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder initialRoute(String route) {
            this.initialRoute = route;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_INITIAL_ROUTE, initialRoute);
        }
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;

        protected CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String cachedEngineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = cachedEngineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }

    private FlutterEngine flutterEngine;
    private boolean cachedEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cachedId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        // A cached-engine id that the cache does not hold falls back here to a new engine, unlike
        // Flutter, which throws an IllegalStateException when the requested cached engine does not
        // exist.
        flutterEngine = cachedId == null ? null : FlutterEngineCache.getInstance().get(cachedId);
        cachedEngine = flutterEngine != null;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        configureFlutterEngine(flutterEngine);
        // A plain TextView showing the route stands in for the FlutterView that Flutter would
        // attach, so no Dart UI is drawn.
        TextView view = new TextView(this);
        view.setText(getInitialRoute());
        setContentView(view);
    }

    public String getInitialRoute() {
        String route = getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
        return route == null ? "/" : route;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * The default does nothing in this stub, unlike Flutter, whose default registers the generated
     * plugins with the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    protected void onDestroy() {
        if (!cachedEngine && flutterEngine != null) {
            flutterEngine.destroy();
        }
        super.onDestroy();
    }
}
