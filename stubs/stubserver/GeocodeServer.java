// Stand-in server for the maker's map reverse-geocoding service (host api.map.corp-b.example): answers
// GET /reverse/v1/geo?lat=&lng=&coord=&product_id=&key= with the city of the coordinate, taken from a small
// table of city centres (nearest centre within 80 km). errno 0 ok, 401 missing map key, 400 bad coordinate,
// 404 no city near the coordinate.
package stubserver;

import static stubserver.StubHttp.form;
import static stubserver.StubHttp.km;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class GeocodeServer {
    public static final String HOST = "api.map.corp-b.example";

    private static final Object[][] CITIES = {
            {1, "北京市", 39.9042, 116.4074},
            {2, "上海市", 31.2304, 121.4737},
            {3, "广州市", 23.1291, 113.2644},
            {4, "深圳市", 22.5431, 114.0579},
            {5, "杭州市", 30.2741, 120.1551},
            {6, "成都市", 30.5728, 104.0668},
            {7, "武汉市", 30.5928, 114.3055},
            {8, "西安市", 34.3416, 108.9398},
    };
    private static final double MAX_KM = 80;

    private final HttpServer server;

    private GeocodeServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and maps the service host to it. */
    public static GeocodeServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/reverse/v1/geo", GeocodeServer::handle);
        server.start();
        HostRouting.map(HOST, "127.0.0.1:" + server.getAddress().getPort());
        return new GeocodeServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        HostRouting.unmap(HOST);
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String body;
        if (q.get("key") == null || q.get("key").isEmpty()) {
            body = error(401, "missing map key");
        } else {
            try {
                double lat = Double.parseDouble(q.get("lat"));
                double lng = Double.parseDouble(q.get("lng"));
                Object[] city = nearest(lat, lng);
                body = city == null ? error(404, "no city at this coordinate")
                        : "{\"errno\":0,\"errmsg\":\"ok\",\"city_id\":" + city[0] + ",\"city_name\":\"" + city[1] + "\"}";
            } catch (RuntimeException e) {
                body = error(400, "bad coordinate");
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Object[] nearest(double lat, double lng) {
        Object[] best = null;
        double bestKm = MAX_KM;
        for (Object[] c : CITIES) {
            double km = km(lat, lng, (Double) c[2], (Double) c[3]);
            if (km <= bestKm) {
                bestKm = km;
                best = c;
            }
        }
        return best;
    }

    private static String error(int errno, String msg) {
        return "{\"errno\":" + errno + ",\"errmsg\":\"" + msg + "\"}";
    }
}
