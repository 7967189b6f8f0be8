// Stand-in server for the sign-in services the login module calls (passport, common profile, SMS gateway, captcha and
// the KD gateway). Plain HttpServer on 127.0.0.1; it holds accounts (phone, password, uid), SMS codes it issues
// (written to its log), captchas, and tickets, and answers with the errno the client handles.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

public final class SignInServer {
    /** The app's sign-in hosts, all served here. */
    public static final String[] HOSTS = {"passport.service.example", "prepassport.service.example",
            "passport.qatest.example", "passport.test.example", "common.example", "common.service.example",
            "common.rdtest.example", "common.test.example", "smsgw.example", "smsgw.service.example",
            "captcha.service.example", "gateway.service.example", "gateway.test.example"};
    /** Codes sent to one phone before the server asks for an image captcha. */
    public static final int CODES_BEFORE_CAPTCHA = 3;

    private static final Logger LOG = Logger.getLogger("SignInServer");

    /** An account, made by its first SMS login. */
    static final class Account {
        final String uid;
        String cell;
        String password;
        String idCard;
        /** Devices (suuid) that have signed in by driver password with an SMS code. */
        final java.util.Set<String> devices = ConcurrentHashMap.newKeySet();

        Account(String uid, String cell) {
            this.uid = uid;
            this.cell = cell;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> codesSent = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, Boolean> captchaNeeded = new ConcurrentHashMap<>();
    private final Map<String, String> upstreamCodes = new ConcurrentHashMap<>();
    private final Map<String, String> upstreamReceived = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, String> kdTokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final String rsaKeyId;
    private final Gson gson = new Gson();
    private HttpServer server;

    public SignInServer() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            rsa = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        rsaKeyId = "rsa-" + Integer.toHexString(random.nextInt());
    }

    /** Starts on 127.0.0.1 (port 0 = any) and maps the sign-in hosts to it. */
    public SignInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/passport/login/v5/deleteAccount", this::deleteAccount);
        server.start();
        for (String host : HOSTS) {
            HostRouting.map(host, "127.0.0.1:" + getPort());
        }
        LOG.info("sign-in server on 127.0.0.1:" + getPort());
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        for (String host : HOSTS) {
            HostRouting.unmap(host);
        }
        server.stop(0);
    }

    /** Adds an account with a password. */
    public void addAccount(String cell, String password) {
        account(cell).password = password;
    }

    /** Records the ID-card number of the phone's account (made if new), for the driver identity check. */
    public void setIdCard(String cell, String idCard) {
        account(cell).idCard = idCard;
    }

    /** From now on the phone needs an image captcha before an SMS code is sent (as after too many codes). */
    public void requireCaptcha(String cell) {
        captchaNeeded.put(cell, true);
    }

    /** The last SMS code sent to the phone (what the user reads on the phone). */
    public String lastSmsCode(String cell) {
        return smsCodes.get(cell);
    }

    /** The text of the last captcha image made for the phone. */
    public String lastCaptcha(String cell) {
        return captchas.get(cell);
    }

    /** An upstream SMS from a phone to the gateway number ("code not received" login). */
    public void receiveSms(String fromCell, String content) {
        // Nothing arrives from a phone by itself in this stub: a test calls this to play the
        // user's upstream SMS, and the "sms" action signs in only once the content stored here
        // equals the code serverCode handed out for that phone.
        upstreamReceived.put(fromCell, content.trim());
    }

    public String passwordOf(String cell) {
        Account a = accounts.get(cell);
        return a == null ? null : a.password;
    }

    public boolean isTicketValid(String ticket) {
        return ticket != null && tickets.containsKey(ticket);
    }

    private Account account(String cell) {
        return accounts.computeIfAbsent(cell, c -> new Account(String.valueOf(nextUid.getAndIncrement()), c));
    }

    private String newTicket(String cell) {
        String ticket = hex(16);
        tickets.put(ticket, cell);
        return ticket;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/risk-pic/verification-code/img/create-get.htm")) {
                String cell = query.getOrDefault("key", "");
                // The captcha answer is written to the log and can be read back through
                // lastCaptcha, so a test can solve the image without reading it.
                String text = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(cell, text);
                LOG.info("captcha for " + cell + ": " + text);
                send(ex, 200, "image/png", png(text));
                return;
            }
            Object reply;
            if (path.endsWith("/gateway")) {
                reply = kdGateway(new String(body, StandardCharsets.UTF_8));
            } else if (path.endsWith("/passenger/getprofile")) {
                reply = profile(query.get("token"));
            } else if (path.endsWith("/getloginsms")) {
                reply = serverCode(query.get("phone"));
            } else {
                Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                JsonObject q = f.containsKey("q") ? JsonParser.parseString(f.get("q")).getAsJsonObject() : new JsonObject();
                if (path.endsWith("/passenger/login")) {
                    reply = passengerLogin(f);
                } else {
                    reply = passport(path.substring(path.lastIndexOf('/') + 1), q);
                }
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            LOG.warning("bad request " + ex.getRequestURI() + ": " + e);
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String string(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : null;
    }

    private static Map<String, Object> errno(int errno, String error) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errno", String.valueOf(errno));
        r.put("error", error);
        return r;
    }

    /** A reply that signs the phone in: a fresh ticket, uid, and pop "1" while the account has no password. */
    private Map<String, Object> signedIn(Account a) {
        Map<String, Object> r = errno(0, "");
        r.put("ticket", newTicket(a.cell));
        r.put("uid", a.uid);
        r.put("pid", a.uid);
        r.put("cell", a.cell);
        r.put("pop", a.password == null ? "1" : "0");
        r.put("skip", "1");
        return r;
    }

    /** The refusal of a password sign-in (no such password, or another one), or null when it matches. */
    private Map<String, Object> passwordRefused(String cell, JsonObject q) {
        Account a = accounts.get(cell);
        if (a == null || a.password == null) {
            return errno(-418, "请使用验证码登录");
        }
        return a.password.equals(decrypt(q)) ? null : errno(-414, "密码错误");
    }

    private Object passport(String name, JsonObject q) {
        String cell = string(q, "cell");
        switch (name) {
            case "gatekeeper": {
                Account a = accounts.get(cell);
                Map<String, Object> r = errno(0, "");
                r.put("gkflag", a != null && a.password != null ? "2" : "1");
                r.put("usertype", a == null ? "1" : "0");
                return r;
            }
            case "smsMt":
            case "smsMtNcu": {
                int sent = codesSent.merge(cell, 1, Integer::sum);
                if (sent > CODES_BEFORE_CAPTCHA) {
                    captchaNeeded.put(cell, true);
                }
                if (Boolean.TRUE.equals(captchaNeeded.get(cell))) {
                    return errno(1003, "请输入图片验证码");
                }
                // a text code asked for again while the last one is unused did not get through: offer a voice code
                if (!"1".equals(string(q, "smstype")) && smsCodes.containsKey(String.valueOf(cell))) {
                    return errno(1002, "短信未能送达，是否接听语音验证码？");
                }
                return sendCode(cell);
            }
            case "captchaverify": {
                String expected = captchas.remove(cell == null ? "" : cell);
                if (expected == null || !expected.equalsIgnoreCase(string(q, "verifycode"))) {
                    return errno(-301, "图片验证码错误");
                }
                captchaNeeded.remove(cell);
                codesSent.put(cell, 0);
                return "true".equals(string(q, "sendsms")) ? sendCode(cell) : errno(0, "");
            }
            case "sms": {
                String code = string(q, "code");
                String upstream = upstreamCodes.get(cell);
                if (code != null && code.equals(upstream)) {
                    if (!code.equals(upstreamReceived.get(cell))) {
                        return errno(-302, "尚未收到您的短信");
                    }
                    upstreamCodes.remove(cell);
                    upstreamReceived.remove(cell);
                } else if (code == null || !code.equals(smsCodes.get(cell))) {
                    return errno(-302, "验证码错误");
                }
                smsCodes.remove(cell);
                codesSent.remove(cell);
                return signedIn(account(cell));
            }
            case "driverPassword": {
                // a driver's password; from a device new to the account, together with an SMS code
                Map<String, Object> refused = passwordRefused(cell, q);
                if (refused != null) {
                    return refused;
                }
                Account a = accounts.get(cell);
                String code = string(q, "code");
                String device = String.valueOf(string(q, "suuid"));
                if (code == null || code.isEmpty()) {
                    if (!a.devices.contains(device)) {
                        return errno(-428, "新设备登录，请输入短信验证码");
                    }
                } else if (!code.equals(smsCodes.get(cell))) {
                    return errno(-302, "验证码错误");
                } else {
                    smsCodes.remove(cell);
                    a.devices.add(device);
                }
                return signedIn(a);
            }
            case "identityAuth": {
                // phone and ID-card number of a known account, then an SMS code
                Account a = accounts.get(cell);
                if (a == null || a.idCard == null || !a.idCard.equalsIgnoreCase(String.valueOf(string(q, "idcard")))) {
                    return errno(-427, "手机号与身份证号不匹配");
                }
                String code = string(q, "code");
                if (code == null || code.isEmpty()) {
                    return errno(-428, "请输入短信验证码");
                }
                if (!code.equals(smsCodes.get(cell))) {
                    return errno(-302, "验证码错误");
                }
                smsCodes.remove(cell);
                codesSent.remove(cell);
                return signedIn(a);
            }
            case "getpublickey": {
                Map<String, Object> r = errno(0, "");
                r.put("pubkey", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
                r.put("rsakey", rsaKeyId);
                return r;
            }
            case "password": {
                Map<String, Object> refused = passwordRefused(cell, q);
                return refused != null ? refused : signedIn(accounts.get(cell));
            }
            case "setpassword": {
                String ticket = string(q, "ticket");
                if (ticket == null || cell == null || !cell.equals(tickets.get(ticket))) {
                    return errno(-101, "登录已失效");
                }
                String pw = decrypt(q);
                if (pw == null || pw.length() < 6 || pw.length() > 16) {
                    return errno(-415, "密码需为6-16位");
                }
                accounts.get(cell).password = pw;
                Map<String, Object> r = errno(0, "");
                r.put("ticket", ticket);
                return r;
            }
            case "refreshTicket": {
                String old = string(q, "ticket");
                String owner = old == null ? null : tickets.remove(old);
                if (owner == null) {
                    return errno(-101, "登录已失效");
                }
                Map<String, Object> r = errno(0, "");
                r.put("ticket", newTicket(owner));
                return r;
            }
            case "getTTicket": {
                if (!isTicketValid(string(q, "ticket"))) {
                    return errno(-101, "登录已失效");
                }
                Map<String, Object> r = errno(0, "");
                r.put("tticket", "t" + hex(12));
                return r;
            }
            case "logout": {
                String ticket = string(q, "ticket");
                if (ticket != null) {
                    tickets.remove(ticket);
                }
                return errno(0, "");
            }
            case "changeCellCheck":
                return isTicketValid(string(q, "ticket")) && cell != null && cell.equals(tickets.get(string(q, "ticket")))
                        ? errno(0, "") : errno(-101, "登录已失效");
            case "changeCell": {
                String newCell = string(q, "newCell");
                String owner = tickets.get(String.valueOf(string(q, "ticket")));
                if (owner == null) {
                    return errno(-101, "登录已失效");
                }
                if (newCell == null || !String.valueOf(string(q, "code")).equals(smsCodes.get(newCell))) {
                    return errno(-302, "验证码错误");
                }
                if (accounts.containsKey(newCell) && !"true".equals(string(q, "force"))) {
                    return errno(-523, "该手机号已注册");
                }
                Account a = accounts.remove(owner);
                a.cell = newCell;
                accounts.put(newCell, a);
                for (Map.Entry<String, String> t : tickets.entrySet()) {
                    if (t.getValue().equals(owner)) {
                        t.setValue(newCell);
                    }
                }
                return errno(0, "");
            }
            default:
                return null;
        }
    }

    /** Account deletion: the ticket must be the phone's and the code its last SMS code; the account is gone after. */
    private void deleteAccount(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject q = JsonParser.parseString(f.getOrDefault("q", "{}")).getAsJsonObject();
        String cell = string(q, "cell");
        Object reply;
        if (cell == null || !cell.equals(tickets.get(String.valueOf(string(q, "ticket"))))) {
            reply = errno(-101, "登录已失效");
        } else if (!String.valueOf(string(q, "code")).equals(smsCodes.get(cell))) {
            reply = errno(-302, "验证码错误");
        } else {
            smsCodes.remove(cell);
            codesSent.remove(cell);
            accounts.remove(cell);
            kdTokens.remove(cell);
            tickets.values().removeIf(cell::equals);
            reply = errno(0, "");
        }
        send(ex, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> sendCode(String cell) {
        if (cell == null || !cell.matches("\\d{10,11}")) {
            return errno(-301, "手机号格式错误");
        }
        // No text message goes out in this stub: the four-digit code is only stored per phone and
        // logged, and a test reads it back through lastSmsCode.
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(cell, code);
        LOG.info("SMS code for " + cell + ": " + code);
        return errno(0, "");
    }

    private String decrypt(JsonObject q) {
        if (!rsaKeyId.equals(string(q, "rsakey")) || string(q, "password") == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(string(q, "password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Object passengerLogin(Map<String, String> f) {
        String cell = tickets.get(String.valueOf(f.get("ticket")));
        if (cell == null) {
            return errno(-101, "登录已失效");
        }
        Map<String, Object> r = errno(0, "");
        r.put("uid", accounts.get(cell).uid);
        r.put("pid", accounts.get(cell).uid);
        return r;
    }

    private Object profile(String token) {
        String cell = token == null ? null : tickets.get(token);
        Map<String, Object> r = new LinkedHashMap<>();
        if (cell == null) {
            r.put("errno", 101);
            r.put("errmsg", "登录已失效");
            return r;
        }
        Account a = accounts.get(cell);
        r.put("errno", 0);
        r.put("errmsg", "");
        r.put("pid", a.uid);
        r.put("phone", a.cell);
        r.put("nick", "用户" + a.cell.substring(a.cell.length() - 4));
        return r;
    }

    private Object serverCode(String cell) {
        if (cell == null || !accounts.containsKey(cell) && !cell.matches("\\d{10,11}")) {
            return errno(-301, "手机号格式错误");
        }
        String code = "DL" + (100000 + random.nextInt(900000));
        upstreamCodes.put(cell, code);
        Map<String, Object> r = errno(0, "");
        r.put("code", code);
        r.put("target_number", "10690000");
        r.put("content", code);
        return r;
    }

    /** KD gateway login: the body's values are Base64 (URL-safe); the ticket must be live. */
    private Object kdGateway(String json) {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        String ticket = body.has("ticket") ? new String(Base64.getUrlDecoder().decode(body.get("ticket").getAsString()),
                StandardCharsets.UTF_8) : null;
        Map<String, Object> r = new HashMap<>();
        String cell = ticket == null ? null : tickets.get(ticket);
        if (cell == null) {
            r.put("code", 401);
            r.put("msg", "ticket invalid");
            return r;
        }
        String token = kdTokens.computeIfAbsent(cell, c -> "kd" + hex(12));
        Map<String, Object> data = new HashMap<>();
        data.put("pid", accounts.get(cell).uid);
        data.put("uid", accounts.get(cell).uid);
        data.put("token", token);
        r.put("code", 200);
        r.put("msg", "ok");
        r.put("data", data);
        return r;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Digits 0-9 in a 3x5 dot font, one row per 3 bits. */
    private static final int[][] FONT = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7},
            {5, 5, 7, 1, 1}, {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A grey-scale PNG showing the digits. */
    static byte[] png(String digits) {
        int scale = 4;
        int w = (digits.length() * 4 + 1) * scale;
        int h = 7 * scale;
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) {
            raw[y * (w + 1)] = 0;
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1;
                int cy = y / scale - 1;
                boolean on = false;
                if (cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3 && cx / 4 < digits.length()) {
                    int d = digits.charAt(cx / 4) - '0';
                    on = (FONT[d][cy] >> (2 - cx % 4) & 1) == 1;
                }
                raw[y * (w + 1) + 1 + x] = (byte) (on ? 0 : 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 0, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
