// Stand-in server for the maker's app-upgrade service and the hot-patch module host, on loopback. It holds a table of
// releases (version code and name, description, forced or not; each apk is made here, its size and MD5 taken from
// its bytes unless a row states another MD5).
// - GET /muse/update/switch?app_name=&version_code=..: {"errno":0,"data":{"update":true,"interval":21600}} for the
//   app's package, else errno 1.
// - GET /muse/update/check?app_name=&version_code=..: the newest release above the version sent (forced when any
//   release above it is), {"errno":0,"data":{needUpdate, isForce, apkUrl, apkMD5, apkSize, updateTitle,
//   updateDesc, updateBtn, taskId, versionId, updateType}}; needUpdate false when none is newer.
// - GET|HEAD /apk/<name>.apk: the apk, honouring "Range: bytes=a-b" (206 and Content-Range).
// - Hot patch, on the host hotpatch.workbench.example (mapped through HostRouting): GET /api/module/check?appKey=
//   lists the modules for the app ({"modules":[{type, name, version, url}]}); GET /module/<file> serves a module.
// The upgrade SDK opens its own connections: point it here with UpgradeSDK.setHost(server.url()).
package stubserver;

import static stubserver.StubHttp.form;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpgradeServer {
    public static final String APP = "com.garvilix.delta.workbench";
    public static final String PATCH_HOST = "hotpatch.workbench.example";
    public static final String PATCH_MODULE = "workbench-patch-1.zip";

    private static final class Release {
        final int code;
        final String name;
        final String desc;
        final boolean force;
        final byte[] apk;
        final String md5;

        Release(int code, String name, String desc, boolean force, String md5) {
            this.code = code;
            this.name = name;
            this.desc = desc;
            this.force = force;
            this.apk = bytes("apk " + APP + " " + name, 96 * 1024);
            this.md5 = md5 != null ? md5 : md5(apk);
        }
    }

    private final HttpServer server;
    private final List<Release> releases = new CopyOnWriteArrayList<>();
    private final byte[] patch = bytes("patch " + APP + " 1", 4 * 1024);

    private UpgradeServer(HttpServer server) {
        this.server = server;
        releases.add(new Release(25, "2.3.7", "修复已知问题|优化扫码速度", false, null));
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with one release (25, 2.3.7) and maps the patch host to it. */
    public static UpgradeServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        UpgradeServer s = new UpgradeServer(http);
        http.createContext("/muse/update/switch", s::handleSwitch);
        http.createContext("/muse/update/check", s::handleCheck);
        http.createContext("/apk/", s::handleApk);
        http.createContext("/api/module/check", s::handleModules);
        http.createContext("/module/", ex -> s.sendFile(ex, ex.getRequestURI().getPath().endsWith("/" + PATCH_MODULE)
                ? s.patch : null));
        http.start();
        HostRouting.map(PATCH_HOST, "127.0.0.1:" + http.getAddress().getPort());
        return s;
    }

    /** The server's base url, for UpgradeSDK.setHost. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Empties the release table. */
    public UpgradeServer clear() {
        releases.clear();
        return this;
    }

    /** Adds a release; md5 null takes the apk's own MD5. */
    public UpgradeServer release(int code, String name, String desc, boolean force, String md5) {
        releases.add(new Release(code, name, desc, force, md5));
        return this;
    }

    public byte[] patchModule() {
        return patch.clone();
    }

    public void stop() {
        HostRouting.unmap(PATCH_HOST);
        server.stop(0);
    }

    private void handleSwitch(HttpExchange ex) throws IOException {
        boolean ours = APP.equals(form(ex.getRequestURI().getRawQuery()).get("app_name"));
        sendJson(ex, ours ? "{\"errno\":0,\"data\":{\"update\":true,\"interval\":21600}}" : "{\"errno\":1}");
    }

    private void handleCheck(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (!APP.equals(q.get("app_name"))) {
            sendJson(ex, "{\"errno\":1,\"errmsg\":\"unknown app\"}");
            return;
        }
        int current;
        try {
            current = Integer.parseInt(q.get("version_code"));
        } catch (RuntimeException e) {
            sendJson(ex, "{\"errno\":2,\"errmsg\":\"bad version_code\"}");
            return;
        }
        Release newest = null;
        boolean force = false;
        for (Release r : releases) {
            if (r.code > current) {
                force |= r.force;
                newest = newest == null || r.code > newest.code ? r : newest;
            }
        }
        if (newest == null) {
            sendJson(ex, "{\"errno\":0,\"data\":{\"needUpdate\":false}}");
            return;
        }
        sendJson(ex, "{\"errno\":0,\"data\":{\"needUpdate\":true,\"isForce\":" + force
                + ",\"apkUrl\":\"" + url() + "/apk/workbench-" + newest.name + ".apk\",\"apkMD5\":\"" + newest.md5
                + "\",\"apkSize\":" + newest.apk.length + ",\"updateTitle\":\"发现新版本 " + newest.name
                + "\",\"updateDesc\":\"" + newest.desc + "\",\"updateBtn\":\"立即更新\",\"taskId\":" + newest.code
                + ",\"versionId\":" + newest.code + ",\"updateType\":1}}");
    }

    private void handleApk(HttpExchange ex) throws IOException {
        byte[] apk = null;
        for (Release r : releases) {
            if (ex.getRequestURI().getPath().equals("/apk/workbench-" + r.name + ".apk")) {
                apk = r.apk;
            }
        }
        sendFile(ex, apk);
    }

    private void handleModules(HttpExchange ex) throws IOException {
        boolean ours = APP.equals(form(ex.getRequestURI().getRawQuery()).get("appKey"));
        sendJson(ex, !ours ? "{\"modules\":[]}" : "{\"modules\":[{\"type\":1,\"name\":\"workbench-patch\",\"version\":\"1\","
                + "\"url\":\"https://" + PATCH_HOST + "/module/" + PATCH_MODULE + "\"}]}");
    }

    private void sendFile(HttpExchange ex, byte[] file) throws IOException {
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        int to = file.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            from = Integer.parseInt(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file, from, to - from + 1);
        }
    }

    private static void sendJson(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] bytes(String seed, int size) {
        byte[] data = new byte[size];
        byte[] s = seed.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (s[i % s.length] + i / s.length);
        }
        return data;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
