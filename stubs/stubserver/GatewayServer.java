// Stand-in server for the app's gateway (the hosts of ApiUrlFactory), on loopback. It holds users, their
// single-sign-on tickets, the gateway tickets it issued, and the data each API path answers with.
// - POST /lanjing/passport/exchangeTicket {"ticket": sso}: a known SSO ticket gives a new gateway ticket
//   {ticket, uid, duration}; an unknown one errno 3000017.
// - Any other path needs a gateway ticket (parameter or "ticket" header): none or unknown -> 3000014, expired
//   -> 3000017, its user signed in again elsewhere (kicked) -> 14; then the path's data, or HTTP 404.
// Gateway answers are {errno, errmsg, data, trace}; requests of the dynamic-page SDK (they carry the "apiName"
// header) get {success, status, msg, data, traceId}, where an invalid login is status 10008. A "Minsys" value,
// when set, is returned as a header. Every request is recorded (method, path, parameters, headers).
package stubserver;

import static stubserver.StubHttp.read;
import static stubserver.StubHttp.sendJson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GatewayServer implements Closeable {
    /** The gateway hosts of the app's server modes (dev, test, sandbox, online). */
    public static final String[] HOSTS = {"gw-dev.intra.corp-a.example", "gw-test.intra.corp-a.example",
            "gw-pre.am.corp-a.example", "gw.am.corp-a.example"};

    public static final String CODE_OK = "0";
    public static final String CODE_TICKET_ERR = "3000014";
    public static final String CODE_TICKET_INVALID = "3000017";
    public static final String CODE_KICK = "14";
    public static final int STATUS_LOGIN_INVALID = 10008;
    public static final int TICKET_DURATION_S = 7 * 24 * 3600;

    private static final Gson GSON = new Gson();

    private final HttpServer mServer;
    private final Map<String, String> mSsoTickets = new ConcurrentHashMap<>();    // sso ticket -> uid
    private final Map<String, Ticket> mTickets = new ConcurrentHashMap<>();       // gateway ticket -> state
    private final Map<String, JsonElement> mData = new ConcurrentHashMap<>();     // path -> data
    private final List<Received> mReceived = new CopyOnWriteArrayList<>();
    private volatile String mMinSys;

    private static final class Ticket {
        final String uid;
        final long expiresAt;
        volatile boolean kicked;

        Ticket(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    /** One request as the server got it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> params, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    private GatewayServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts on the port (0: any free one) and maps the gateway hosts to it. */
    public static GatewayServer start(int port) throws IOException {
        GatewayServer server = new GatewayServer(port);
        server.mServer.start();
        for (String host : HOSTS) {
            HostRouting.map(host, "127.0.0.1:" + server.port());
        }
        return server;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** A user that can exchange the single-sign-on ticket. */
    public void addSsoTicket(String ssoTicket, String uid) {
        mSsoTickets.put(ssoTicket, uid);
    }

    /** Issues a gateway ticket of the user, valid for the given seconds; earlier tickets of the user are kicked. */
    public String issueTicket(String uid, long validSeconds) {
        for (Ticket t : mTickets.values()) {
            if (t.uid.equals(uid)) {
                t.kicked = true;
            }
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        mTickets.put(ticket, new Ticket(uid, System.currentTimeMillis() + validSeconds * 1000));
        return ticket;
    }

    /** The data the path answers with (any object Gson can write). */
    public void putData(String path, Object data) {
        mData.put(path, GSON.toJsonTree(data));
    }

    public void setMinSys(String minSys) {
        mMinSys = minSys;
    }

    public List<Received> received() {
        return Collections.unmodifiableList(mReceived);
    }

    @Override
    public void close() {
        for (String host : HOSTS) {
            HostRouting.unmap(host);
        }
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // the path as sent (a "//x" start is not an authority), a doubled slash collapsed as web servers do
            String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
            String body = read(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), String.join(",", e.getValue()));
            }
            mReceived.add(new Received(exchange.getRequestMethod(), path, params, headers, body));
            if (mMinSys != null) {
                exchange.getResponseHeaders().add("Minsys", mMinSys);
            }
            boolean pageSdk = exchange.getRequestHeaders().getFirst("apiName") != null;

            if ("/lanjing/passport/exchangeTicket".equals(path)) {
                String sso = null;
                try {
                    JsonElement json = JsonParser.parseString(body);
                    if (json.isJsonObject() && json.getAsJsonObject().has("ticket")) {
                        sso = json.getAsJsonObject().get("ticket").getAsString();
                    }
                } catch (RuntimeException ignore) {
                    // not JSON: no ticket
                }
                String uid = sso == null ? null : mSsoTickets.get(sso);
                if (uid == null) {
                    answer(exchange, pageSdk, CODE_TICKET_INVALID, "登录票据无效", null);
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("ticket", issueTicket(uid, TICKET_DURATION_S));
                data.addProperty("uid", uid);
                data.addProperty("duration", TICKET_DURATION_S);
                answer(exchange, pageSdk, CODE_OK, "ok", data);
                return;
            }

            String ticketText = params.get("ticket");
            if (ticketText == null || ticketText.trim().isEmpty()) {
                ticketText = exchange.getRequestHeaders().getFirst("ticket");
            }
            Ticket ticket = ticketText == null ? null : mTickets.get(ticketText.trim());
            if (ticket == null) {
                answer(exchange, pageSdk, CODE_TICKET_ERR, "登录已失效，请重新登录", null);
            } else if (ticket.kicked) {
                answer(exchange, pageSdk, CODE_KICK, "账号已在其他设备登录", null);
            } else if (ticket.expiresAt < System.currentTimeMillis()) {
                answer(exchange, pageSdk, CODE_TICKET_INVALID, "登录已过期，请重新登录", null);
            } else if (!mData.containsKey(path)) {
                sendJson(exchange, 404, "{\"errno\":\"404\",\"errmsg\":\"no such api\"}");
            } else {
                answer(exchange, pageSdk, CODE_OK, "ok", mData.get(path));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, "{\"errno\":\"500\",\"errmsg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static void answer(HttpExchange exchange, boolean pageSdk, String code, String msg, JsonElement data) throws IOException {
        JsonObject json = new JsonObject();
        String trace = UUID.randomUUID().toString().replace("-", "");
        if (pageSdk) {
            json.addProperty("success", CODE_OK.equals(code));
            boolean loginError = CODE_TICKET_ERR.equals(code) || CODE_TICKET_INVALID.equals(code) || CODE_KICK.equals(code);
            json.addProperty("status", loginError ? STATUS_LOGIN_INVALID : Integer.parseInt(code));
            json.addProperty("msg", msg);
            json.addProperty("traceId", trace);
        } else {
            json.addProperty("errno", code);
            json.addProperty("errmsg", msg);
            json.addProperty("trace", trace);
        }
        if (data != null) {
            json.add("data", data);
        }
        sendJson(exchange, 200, json.toString());
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Runs the server alone: args [port]; prints the port and serves until stopped. */
    public static void main(String[] args) throws IOException {
        GatewayServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("gateway on 127.0.0.1:" + server.port());
    }

}
