// Stand-in server for the maker's POI and common-address service (host poi.map.corp-a.example), from a small table
// of places and cities (the city ids of GeocodeServer). errno 0 is ok.
// - GET /mapapi/poi/nearby (plat/plng, from_lat/from_lng): the places within 3 km of the point (from_*, else p*),
//   nearest first: {errno, cityid, city, searchid, lang, result}.
// - GET /mapapi/poi/recommend (cityid, from_lat/from_lng): the city's places, nearest the point first: {addrlist}.
// - GET /mapapi/poi/suggest (query, cityid): the city's places whose name or address holds the query: {result}.
// - POST /mapapi/poi/upload: a picked place, kept (uploads()).
// - POST /passenger/commonaddr/get|update|delete (token, name, displayname, addr, lat, lng, cityid): the common
//   addresses kept per user ticket, one per name; no ticket: errno 101.
// - GET /passenger/cities (version): the city list in letter groups; a client holding the current version gets no
//   groups.
package stubserver;

import static stubserver.StubHttp.form;
import static stubserver.StubHttp.km;
import static stubserver.StubHttp.read;
import static stubserver.StubHttp.sendJson;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PoiServer {
    public static final String HOST = "poi.map.corp-a.example";
    public static final int CITIES_VERSION = 3;
    public static final int ERRNO_NOT_SIGNED_IN = 101;
    public static final int ERRNO_BAD_PARAM = 400;
    private static final double NEARBY_KM = 3;

    /** Letter group, city id, name, hot. */
    private static final Object[][] CITIES = {
            {"B", 1, "北京市", true}, {"C", 6, "成都市", false}, {"G", 3, "广州市", true}, {"H", 5, "杭州市", false},
            {"S", 2, "上海市", true}, {"S", 4, "深圳市", true}, {"W", 7, "武汉市", false}, {"X", 8, "西安市", false},
    };
    /** City id, name, address, lat, lng. */
    private static final Object[][] PLACES = {
            {1, "北京西站", "丰台区莲花池东路118号", 39.8946, 116.3220},
            {1, "北京南站", "丰台区永外大街车站路12号", 39.8652, 116.3786},
            {1, "天安门", "东城区长安街", 39.9087, 116.3975},
            {1, "王府井百货", "东城区王府井大街255号", 39.9140, 116.4105},
            {1, "国贸大厦", "朝阳区建国门外大街1号", 39.9087, 116.4605},
            {1, "中关村广场", "海淀区中关村大街", 39.9834, 116.3162},
            {2, "上海虹桥站", "闵行区申贵路1500号", 31.1944, 121.3203},
            {2, "人民广场", "黄浦区人民大道", 31.2317, 121.4726},
            {2, "陆家嘴", "浦东新区陆家嘴环路", 31.2397, 121.4998},
            {3, "广州南站", "番禺区石壁街道", 22.9886, 113.2692},
            {3, "广州塔", "海珠区阅江西路222号", 23.1065, 113.3245},
            {4, "深圳北站", "龙华区致远中路28号", 22.6094, 114.0293},
            {5, "杭州东站", "上城区天城路1号", 30.2906, 120.2127},
            {5, "西湖", "西湖区龙井路1号", 30.2431, 120.1502},
    };

    private final HttpServer server;
    private final Map<String, Map<String, JsonObject>> commonAddresses = new ConcurrentHashMap<>();
    private final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();

    private PoiServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and maps the POI host to it. */
    public static PoiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PoiServer poi = new PoiServer(http);
        http.createContext("/", poi::handle);
        http.start();
        HostRouting.map(HOST, "127.0.0.1:" + poi.port());
        return poi;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        HostRouting.unmap(HOST);
        server.stop(0);
    }

    /** The picked places the app uploaded, as sent. */
    public List<Map<String, String>> uploads() {
        return uploads;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        q.putAll(form(read(ex.getRequestBody())));
        JsonObject reply;
        try {
            reply = answer(ex.getRequestURI().getPath(), q);
        } catch (RuntimeException e) {
            reply = errno(ERRNO_BAD_PARAM, "bad parameter: " + e.getMessage());
        }
        if (reply == null) {
            sendJson(ex, 404, "{\"errno\":404,\"errmsg\":\"no such path\"}");
        } else {
            sendJson(ex, 200, reply.toString());
        }
    }

    private JsonObject answer(String path, Map<String, String> q) {
        switch (path) {
            case "/mapapi/poi/nearby": {
                double lat = Double.parseDouble(q.containsKey("from_lat") ? q.get("from_lat") : q.get("plat"));
                double lng = Double.parseDouble(q.containsKey("from_lng") ? q.get("from_lng") : q.get("plng"));
                List<Object[]> near = new ArrayList<>();
                for (Object[] p : byDistance(lat, lng)) {
                    if (km(lat, lng, (Double) p[3], (Double) p[4]) <= NEARBY_KM) {
                        near.add(p);
                    }
                }
                JsonObject reply = searchReply(near, "result");
                Object[] city = near.isEmpty() ? null : city((Integer) near.get(0)[0]);
                reply.addProperty("cityid", city == null ? 0 : (Integer) city[1]);
                reply.addProperty("city", city == null ? null : (String) city[2]);
                return reply;
            }
            case "/mapapi/poi/recommend": {
                int cityId = Integer.parseInt(q.get("cityid"));
                List<Object[]> list = new ArrayList<>();
                for (Object[] p : q.containsKey("from_lat") ? byDistance(Double.parseDouble(q.get("from_lat")),
                        Double.parseDouble(q.get("from_lng"))) : List.of(PLACES)) {
                    if ((Integer) p[0] == cityId) {
                        list.add(p);
                    }
                }
                return searchReply(list, "addrlist");
            }
            case "/mapapi/poi/suggest": {
                String query = q.get("query").trim();
                int cityId = Integer.parseInt(q.get("cityid"));
                List<Object[]> list = new ArrayList<>();
                for (Object[] p : PLACES) {
                    if ((Integer) p[0] == cityId && (((String) p[1]).contains(query) || ((String) p[2]).contains(query))) {
                        list.add(p);
                    }
                }
                JsonObject reply = searchReply(list, "result");
                reply.addProperty("cityid", cityId);
                return reply;
            }
            case "/mapapi/poi/upload":
                uploads.add(q);
                return errno(0, "ok");
            case "/passenger/commonaddr/get":
            case "/passenger/commonaddr/update":
            case "/passenger/commonaddr/delete":
                return commonAddress(path.substring(path.lastIndexOf('/') + 1), q);
            case "/passenger/cities": {
                JsonObject reply = errno(0, "ok");
                reply.addProperty("version", CITIES_VERSION);
                JsonArray groups = new JsonArray();
                if (!String.valueOf(CITIES_VERSION).equals(q.get("version"))) {
                    Map<String, JsonArray> byLetter = new LinkedHashMap<>();
                    for (Object[] c : CITIES) {
                        JsonObject city = new JsonObject();
                        city.addProperty("cityid", (Integer) c[1]);
                        city.addProperty("name", (String) c[2]);
                        city.addProperty("hot", (Boolean) c[3]);
                        byLetter.computeIfAbsent((String) c[0], k -> new JsonArray()).add(city);
                    }
                    for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
                        JsonObject group = new JsonObject();
                        group.addProperty("name", e.getKey());
                        group.add("cities", e.getValue());
                        groups.add(group);
                    }
                }
                reply.add("groups", groups);
                return reply;
            }
            default:
                return null;
        }
    }

    private JsonObject commonAddress(String action, Map<String, String> q) {
        String token = q.get("token");
        // Any token that is not blank counts as signed in here; it is never checked against the
        // tickets SignInServer issues, as a real sign-in check would do, so common addresses are
        // kept for whatever token a test sends.
        if (token == null || token.trim().isEmpty()) {
            return errno(ERRNO_NOT_SIGNED_IN, "not signed in");
        }
        Map<String, JsonObject> kept = commonAddresses.computeIfAbsent(token, k -> new LinkedHashMap<>());
        synchronized (kept) {
            if ("update".equals(action)) {
                JsonObject a = new JsonObject();
                a.addProperty("name", q.get("name"));
                a.addProperty("displayname", q.get("displayname"));
                a.addProperty("address", q.get("addr"));
                a.addProperty("addr_detail", q.get("addr") + "|" + q.get("displayname"));
                a.addProperty("lat", Double.parseDouble(q.get("lat")));
                a.addProperty("lng", Double.parseDouble(q.get("lng")));
                int cityId = Integer.parseInt(q.get("cityid"));
                a.addProperty("cityid", cityId);
                a.addProperty("city", city(cityId) == null ? null : (String) city(cityId)[2]);
                kept.put(String.valueOf(q.get("name")), a);
                return errno(0, "ok");
            }
            if ("delete".equals(action)) {
                return kept.remove(String.valueOf(q.get("name"))) == null ? errno(404, "no such address")
                        : errno(0, "ok");
            }
            JsonObject reply = errno(0, "ok");
            JsonArray list = new JsonArray();
            kept.values().forEach(list::add);
            reply.add("result", list);
            return reply;
        }
    }

    private static JsonObject searchReply(List<Object[]> places, String listName) {
        JsonObject reply = errno(0, "ok");
        reply.addProperty("searchid", UUID.randomUUID().toString());
        reply.addProperty("lang", "zh-CN");
        JsonArray list = new JsonArray();
        for (Object[] p : places) {
            JsonObject a = new JsonObject();
            a.addProperty("uid", "poi-" + List.of(PLACES).indexOf(p));
            a.addProperty("displayname", (String) p[1]);
            a.addProperty("address", (String) p[2]);
            a.addProperty("lat", (Double) p[3]);
            a.addProperty("lng", (Double) p[4]);
            a.addProperty("cityid", (Integer) p[0]);
            a.addProperty("city", (String) city((Integer) p[0])[2]);
            a.addProperty("srctag", "poi");
            list.add(a);
        }
        reply.add(listName, list);
        return reply;
    }

    private static List<Object[]> byDistance(double lat, double lng) {
        List<Object[]> list = new ArrayList<>(List.of(PLACES));
        list.sort(Comparator.comparingDouble(p -> km(lat, lng, (Double) p[3], (Double) p[4])));
        return list;
    }

    private static Object[] city(int cityId) {
        for (Object[] c : CITIES) {
            if ((Integer) c[1] == cityId) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject errno(int errno, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", msg);
        return o;
    }
}
