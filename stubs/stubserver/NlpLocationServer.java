// Stand-in server for the maker's network (wifi/cell) locate service (host map.maker.example, the URL the app's
// request recorder leaves out): POST /v1/location with the wifi scan and the serving cell as JSON
// {"wifis":[{"mac":"aabbccddeeff","level":-60}],"cell":{"mcc":460,"mnc":0,"lac":4101,"cid":777}}.
// It locates from the access points and cells it knows (GCJ-02): the signal-weighted centre of the known
// access points (accuracy 40 m, source "wifi"), else the known serving cell (accuracy 1000 m, source "cell"),
// else errno 404; errno 400 for a malformed request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NlpLocationServer {
    public static final String HOST = "map.maker.example";

    private final HttpServer server;
    private final Map<String, double[]> wifis = new ConcurrentHashMap<>();
    private final Map<String, double[]> cells = new ConcurrentHashMap<>();

    private NlpLocationServer(HttpServer server) {
        this.server = server;
        // a few known places to start with
        addWifi("02:1a:11:f0:00:01", 39.9087, 116.3975);
        addWifi("02:1a:11:f0:00:02", 39.9091, 116.3981);
        addCell(460, 0, 4101, 28765, 39.9150, 116.4040);
        addCell(460, 0, 6160, 51234, 31.2330, 121.4790);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and maps the service host to it. */
    public static NlpLocationServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        NlpLocationServer s = new NlpLocationServer(http);
        http.createContext("/v1/location", s::handle);
        http.start();
        HostRouting.map(HOST, "127.0.0.1:" + http.getAddress().getPort());
        return s;
    }

    public void stop() {
        HostRouting.unmap(HOST);
        server.stop(0);
    }

    public void addWifi(String bssid, double lat, double lng) {
        wifis.put(bssid.replace(":", "").toLowerCase(Locale.ROOT), new double[]{lat, lng});
    }

    public void addCell(int mcc, int mnc, int lac, long cid, double lat, double lng) {
        cells.put(mcc + "-" + mnc + "-" + lac + "-" + cid, new double[]{lat, lng});
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            body = locate(JsonParser.parseReader(in).getAsJsonObject());
        } catch (RuntimeException e) {
            body = "{\"errno\":400,\"errmsg\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String locate(JsonObject req) {
        double sumW = 0, lat = 0, lng = 0;
        JsonArray list = req.has("wifis") ? req.getAsJsonArray("wifis") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject w = e.getAsJsonObject();
            double[] pos = wifis.get(w.get("mac").getAsString().replace(":", "").toLowerCase(Locale.ROOT));
            if (pos != null) {
                // stronger signal, nearer access point: -30 dBm weighs 70, -90 dBm weighs 10
                double weight = Math.max(1, 100 + w.get("level").getAsInt());
                sumW += weight;
                lat += pos[0] * weight;
                lng += pos[1] * weight;
            }
        }
        if (sumW > 0) {
            return answer(lat / sumW, lng / sumW, 40, "wifi");
        }
        if (req.has("cell")) {
            JsonObject c = req.getAsJsonObject("cell");
            double[] pos = cells.get(c.get("mcc").getAsInt() + "-" + c.get("mnc").getAsInt() + "-"
                    + c.get("lac").getAsInt() + "-" + c.get("cid").getAsLong());
            if (pos != null) {
                return answer(pos[0], pos[1], 1000, "cell");
            }
        }
        return "{\"errno\":404,\"errmsg\":\"no known wifi or cell\"}";
    }

    private static String answer(double lat, double lng, int accuracy, String source) {
        return String.format(Locale.ROOT,
                "{\"errno\":0,\"lat\":%.7f,\"lng\":%.7f,\"accuracy\":%d,\"source\":\"%s\"}", lat, lng, accuracy, source);
    }
}
