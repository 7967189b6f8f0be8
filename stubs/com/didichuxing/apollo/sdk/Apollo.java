// Stand-in for the maker's Apollo toggle SDK. The toggles are not fetched from a server: they are read from the
// settings file assets/apollo_toggles.json, an object keyed by toggle name, each
// {"allow": bool, "log_rate": int, "experiment": {"name": "...", "params": {...}}}. A toggle that the file does
// not name is off.
package com.didichuxing.apollo.sdk;

import android.content.Context;

import com.didichuxing.apollo.sdk.net.RequestHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Apollo {

    public static final String SETTINGS_ASSET = "apollo_toggles.json";

    private static Context sContext;
    private static RequestHandler sRequestHandler;
    private static JSONObject sToggles;

    private Apollo() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sToggles = null;
    }

    public static void setRequestHandler(RequestHandler handler) {
        // The handler is only stored and returned here: this stub sends no toggle requests, so it
        // is never called, unlike the SDK, which hands it the parameters of each toggle request it
        // sends.
        sRequestHandler = handler;
    }

    public static RequestHandler getRequestHandler() {
        return sRequestHandler;
    }

    public static IToggle getToggle(String name) {
        return getToggle(name, false);
    }

    public static IToggle getToggle(String name, boolean defaultAllow) {
        JSONObject json = getJsonToggle(name);
        return json == null ? new Toggle(name, defaultAllow, null, 0) : new Toggle(name, json.optBoolean("allow"),
                json.optJSONObject("experiment"), json.optInt("log_rate"));
    }

    public static JSONObject getJsonToggle(String name) {
        JSONObject toggles = toggles();
        JSONObject toggle = toggles == null ? null : toggles.optJSONObject(name);
        if (toggle != null) {
            try {
                toggle.put("name", name);
            } catch (Exception ignored) {
            }
        }
        return toggle;
    }

    private static synchronized JSONObject toggles() {
        if (sToggles == null && sContext != null) {
            try (InputStream in = sContext.getAssets().open(SETTINGS_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                sToggles = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                sToggles = new JSONObject();
            }
        }
        return sToggles;
    }

    private static final class Toggle implements IToggle {
        private final String name;
        private final boolean allow;
        private final JSONObject experiment;
        private final int logRate;

        Toggle(String name, boolean allow, JSONObject experiment, int logRate) {
            this.name = name;
            this.allow = allow;
            this.experiment = experiment;
            this.logRate = logRate;
        }

        @Override
        public boolean allow() {
            return allow;
        }

        @Override
        public IExperiment getExperiment() {
            final JSONObject params = experiment == null ? new JSONObject() : experiment.optJSONObject("params");
            final String testKey = experiment == null ? "" : experiment.optString("name");
            return new IExperiment() {
                @Override
                @SuppressWarnings("unchecked")
                public <V> V getParam(String key, V defaultValue) {
                    if (params == null || !params.has(key)) {
                        return defaultValue;
                    }
                    Object value = params.opt(key);
                    if (defaultValue instanceof String) {
                        return (V) String.valueOf(value);
                    } else if (defaultValue instanceof Long && value instanceof Number) {
                        return (V) Long.valueOf(((Number) value).longValue());
                    } else if (defaultValue instanceof Integer && value instanceof Number) {
                        return (V) Integer.valueOf(((Number) value).intValue());
                    } else if (defaultValue instanceof Double && value instanceof Number) {
                        return (V) Double.valueOf(((Number) value).doubleValue());
                    }
                    return defaultValue == null || defaultValue.getClass().isInstance(value) ? (V) value : defaultValue;
                }

                @Override
                public String getTestKey() {
                    return testKey;
                }
            };
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Integer getLogRate() {
            return logRate;
        }
    }
}
