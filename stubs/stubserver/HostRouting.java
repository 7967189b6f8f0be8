// Stand-in plumbing, not app code: the one setting that points the app's server hosts at the stand-in servers on
// this machine. The app's URLs stay as written; the network stand-ins pass each URL through rewrite().
// Setting: system property "workbench.hosts" (else environment variable WORKBENCH_HOSTS), a list of
// host=127.0.0.1:port pairs split by ','; a stand-in server started in-process may also add its own pair by map().
package stubserver;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HostRouting {

    public static final String SETTING = "workbench.hosts";

    private static final Map<String, String> ROUTES = new ConcurrentHashMap<>();

    static {
        String setting = System.getProperty(SETTING, System.getenv("WORKBENCH_HOSTS"));
        if (setting != null) {
            for (String pair : setting.split(",")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && !kv[0].isEmpty()) {
                    ROUTES.put(kv[0].trim(), kv[1].trim());
                }
            }
        }
    }

    private HostRouting() {
    }

    /** Points host at target ("127.0.0.1:port"). */
    public static void map(String host, String target) {
        ROUTES.put(host, target);
    }

    public static void unmap(String host) {
        ROUTES.remove(host);
    }

    /** The URL with its scheme and host replaced by the stand-in's, where its host is mapped; else as it is. */
    public static String rewrite(String url) {
        if (url == null || ROUTES.isEmpty()) {
            return url;
        }
        try {
            URI uri = URI.create(url);
            String target = uri.getHost() == null ? null : ROUTES.get(uri.getHost());
            if (target == null) {
                return url;
            }
            String rest = url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
            return "http://" + target + rest;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    /** An okhttp interceptor that sends each request of a mapped host to its stand-in. */
    public static Interceptor interceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String url = request.url().toString();
                String routed = rewrite(url);
                if (!routed.equals(url)) {
                    request = request.newBuilder().url(HttpUrl.get(routed)).header("X-Original-Host", request.url().host()).build();
                }
                return chain.proceed(request);
            }
        };
    }
}
