/*
 * Hosts the delivery Flutter pages and adds RentalModulePlugin to each engine it configures,
 * before the base class registers the generated plugins.
 */
package com.garvilix.delta.workbench.flutter;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.garvilix.delta.workbench.flutter.plugin.RentalModulePlugin;

import io.flutter.embedding.engine.FlutterEngine;

public class DeliveryActivity extends FlutterBaseActivity {

    private String route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so route is already set while the base class sets up the
        // engine.
        route = getIntent().getStringExtra("data");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new RentalModulePlugin(this));
        super.configureFlutterEngine(flutterEngine);
    }

}
