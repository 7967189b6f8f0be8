// Stand-in server for the capture SDK's service (host safety.corp-a.example, under /risk/god/): trace events (form
// field "events", a JSON array), the multipart capture uploads (upload2 needs the picture and the video, whose MD5
// must match dataJson.videoMd5 and which must start with the keeperId; uploadLocalPic the picture only), the OCR
// fetch (the cards this keeperId uploaded), the VIN analysis (maker from the VIN's first three characters) and the
// car model rule check. Answers {"apiCode":200,"data":{"code":..,"message":..,"result":{..}}}; 100000 is ok,
// 100001 a bad request. It can be told to fail the next uploads or traces (HTTP 500) or to answer the next upload
// with a given code.
package stubserver;

import static stubserver.StubHttp.form;
import static stubserver.StubHttp.sendJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CaptureServer {
    public static final String HOST = "safety.corp-a.example";
    private static final String BASE = "/risk/god/";

    /** VIN world maker codes: maker, brand id, series id. */
    private static final String[][] MAKERS = {
            {"LSV", "上汽大众", "101", "1011"},
            {"LFV", "一汽-大众", "102", "1021"},
            {"LHG", "广汽本田", "103", "1031"},
            {"LGB", "东风日产", "104", "1041"},
            {"LGX", "比亚迪", "105", "1051"},
    };
    /** Brands whose cars may be registered. */
    private static final List<String> ALLOWED_BRANDS = Arrays.asList("101", "102", "103", "105");

    private final HttpServer server;
    private final List<JsonObject> traces = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger failUploads = new AtomicInteger();
    private final AtomicInteger failTraces = new AtomicInteger();
    private volatile Object[] nextUploadAnswer;

    private CaptureServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and maps the service host to it. */
    public static CaptureServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CaptureServer s = new CaptureServer(http);
        http.createContext(BASE, s::handle);
        http.start();
        HostRouting.map(HOST, "127.0.0.1:" + http.getAddress().getPort());
        return s;
    }

    public void stop() {
        HostRouting.unmap(HOST);
        server.stop(0);
    }

    /** The next n uploads get HTTP 500. */
    public void failUploads(int n) {
        failUploads.set(n);
    }

    /** The next n trace posts get HTTP 500. */
    public void failTraces(int n) {
        failTraces.set(n);
    }

    /** The next upload that passes the checks is answered with this code and result fields (title, body, ...). */
    public void answerNextUpload(int code, Map<String, String> result) {
        nextUploadAnswer = new Object[]{code, result};
    }

    /** The trace events received, in order; each batch is listed once its answer is sent. */
    public List<JsonObject> traces() {
        synchronized (traces) {
            return new ArrayList<>(traces);
        }
    }

    /** The cards (card code to stored picture name) each keeperId uploaded. */
    public Map<String, String> uploads(String keeperId) {
        Map<String, String> cards = uploads.get(keeperId);
        return cards == null ? Collections.emptyMap() : new LinkedHashMap<>(cards);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        try {
            switch (path.substring(BASE.length())) {
                case "":
                    if (failTraces.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                        sendJson(ex, 500, "{}");
                        return;
                    }
                    trace(ex, form(new String(body, StandardCharsets.UTF_8)));
                    return;
                case "upload2":
                case "uploadLocalPic":
                    if (failUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                        sendJson(ex, 500, "{}");
                        return;
                    }
                    upload(ex, multipart(type, body), path.endsWith("upload2"));
                    return;
                case "getOcrInfo2":
                    ocr(ex, form(new String(body, StandardCharsets.UTF_8)));
                    return;
                case "vinAnalize2":
                    vin(ex, form(new String(body, StandardCharsets.UTF_8)));
                    return;
                case "x1RuleCheck":
                    ruleCheck(ex, form(new String(body, StandardCharsets.UTF_8)));
                    return;
                default:
                    sendJson(ex, 404, "{}");
            }
        } catch (RuntimeException e) {
            answer(ex, 100001, "bad request: " + e.getMessage(), null);
        }
    }

    private void trace(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonElement events = JsonParser.parseString(form.getOrDefault("events", ""));
        if (!events.isJsonArray()) {
            answer(ex, 100001, "events must be a list", null);
            return;
        }
        answer(ex, 100000, "ok", null);
        for (JsonElement e : (JsonArray) events) {
            traces.add(e.getAsJsonObject());
        }
    }

    private void upload(HttpExchange ex, Map<String, Part> parts, boolean needVideo) throws IOException {
        String keeperId = text(parts, "keeperId");
        String card = text(parts, "cardsImgCode");
        Part img = parts.get("img1");
        Part video = parts.get("video");
        JsonObject data = JsonParser.parseString(text(parts, "dataJson")).getAsJsonObject();
        String problem = null;
        if (keeperId.isEmpty() || card.isEmpty()) {
            problem = "keeperId and cardsImgCode are required";
        } else if (img == null || img.filename == null || img.data.length == 0) {
            problem = "img1 is required";
        } else if (needVideo && video == null) {
            problem = "video is required";
        } else if (video != null && !(data.has("videoMd5") && md5(video.data).equals(data.get("videoMd5").getAsString()))) {
            problem = "video md5 does not match";
        } else if (video != null && !new String(video.data, StandardCharsets.UTF_8).startsWith(keeperId)) {
            problem = "video is not marked with the keeperId";
        }
        if (problem != null) {
            answer(ex, 100001, problem, null);
            return;
        }
        String imgName = md5(img.data) + ".jpg";
        Object[] told = nextUploadAnswer;
        nextUploadAnswer = null;
        JsonObject result = new JsonObject();
        result.addProperty("img", imgName);
        result.addProperty("video", video == null ? "" : md5(video.data) + ".mp4");
        result.addProperty("showHelp", false);
        if (told != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> fields = (Map<String, String>) told[1];
            for (Map.Entry<String, String> f : fields.entrySet()) {
                result.addProperty(f.getKey(), f.getValue());
            }
            answer(ex, (Integer) told[0], "rejected", result);
            return;
        }
        uploads.computeIfAbsent(keeperId, k -> new ConcurrentHashMap<>()).put(card, imgName);
        answer(ex, 100000, "ok", result);
    }

    private void ocr(HttpExchange ex, Map<String, String> form) throws IOException {
        Map<String, String> cards = uploads(form.getOrDefault("keeperId", ""));
        if (cards.isEmpty()) {
            answer(ex, 100007, "no card uploaded", null);
            return;
        }
        JsonObject result = new JsonObject();
        result.add("cards", new Gson().toJsonTree(cards));
        answer(ex, 100000, "ok", result);
    }

    private void vin(HttpExchange ex, Map<String, String> form) throws IOException {
        String vin = form.getOrDefault("vin", "").toUpperCase();
        for (String[] maker : MAKERS) {
            if (vin.length() == 17 && vin.startsWith(maker[0])) {
                JsonObject result = new JsonObject();
                result.addProperty("carInfo", maker[1] + " " + vin);
                result.addProperty("brandId", maker[2]);
                result.addProperty("seriesId", maker[3]);
                answer(ex, 100000, "ok", result);
                return;
            }
        }
        answer(ex, 100001, "unknown vin", null);
    }

    private void ruleCheck(HttpExchange ex, Map<String, String> form) throws IOException {
        if (ALLOWED_BRANDS.contains(form.getOrDefault("brandId", ""))) {
            answer(ex, 100000, "ok", new JsonObject());
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("title", "车型不符合准入规则");
        result.addProperty("body", "该车型暂不支持注册");
        answer(ex, 100008, "not allowed", result);
    }

    private static void answer(HttpExchange ex, int code, String message, JsonObject result) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", message);
        if (result != null) {
            data.add("result", result);
        }
        JsonObject root = new JsonObject();
        root.addProperty("apiCode", 200);
        root.addProperty("apiMsg", "ok");
        root.add("data", data);
        sendJson(ex, 200, root.toString());
    }

    private static final class Part {
        String filename;
        byte[] data;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8);
    }

    private static Map<String, Part> multipart(String contentType, byte[] body) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("not multipart");
        }
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.UTF_8);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
