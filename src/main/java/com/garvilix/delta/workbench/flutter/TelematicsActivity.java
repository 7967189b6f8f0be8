/*
 * Hosts the Flutter page opened by TelematicsHandler and attaches RentalModulePlugin and
 * TBoxModulePlugin to its engine. It keeps the TBoxModulePlugin it created, so that activity
 * results and the activity's destruction can be passed on to that plugin.
 */
package com.garvilix.delta.workbench.flutter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garvilix.delta.workbench.flutter.plugin.RentalModulePlugin;
import com.garvilix.delta.workbench.flutter.plugin.TBoxModulePlugin;

import io.flutter.embedding.engine.FlutterEngine;

public class TelematicsActivity extends FlutterBaseActivity {

    /**
     * Null until configureFlutterEngine runs, which is why onActivityResult and onDestroy check
     * it.
     */
    private TBoxModulePlugin module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new RentalModulePlugin(this));
        // the engine's plugin is the one that gets the activity results
        flutterEngine.getPlugins().add(module = new TBoxModulePlugin());
        super.configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 8 and 9 are forwarded to module, and only once the engine has been configured.
        if ((requestCode == 8
                || requestCode == 9)
                && module != null) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The plugin's onDestroy runs after the activity's own teardown, and only if the engine
        // was configured.
        super.onDestroy();
        if (module != null) {
            module.onDestroy();
        }
    }
}
