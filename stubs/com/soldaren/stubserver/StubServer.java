/*
 * Stand-in for the wallpaper app's own API server (wplist.php, im.php, the upload host and the
 * media CDN), which cannot be reached: a small local server on 127.0.0.1 built on the JDK's
 * com.sun.net.httpserver. Replies are computed from the request and from the data it holds: the
 * seed file (seed.json beside this class) plus what the app sent since start (kept in memory).
 * It also stands for the download host of the video engine modules (/temp/*.zip).
 *
 * Start from a test:   StubServer s = StubServer.start(0); ... s.host(); ... s.stop();
 * Start alone:         java ... com.soldaren.stubserver.StubServer [port]
 * Point the app at it: System.setProperty(StubServer.HOST_PROPERTY, s.host()) and
 *                      System.setProperty(StubServer.SCHEME_PROPERTY, "http") before the app's
 *                      DnsDetector / ServerConfig classes load (see applyToApp()).
 */
package com.soldaren.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldaren.utils.NativeDES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMLocalService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    /** The setting the app reads to find its server: "127.0.0.1:port". */
    public static final String HOST_PROPERTY = "wallpaper.server.host";
    /** The scheme the app uses for that server (default https): this one speaks plain "http". */
    public static final String SCHEME_PROPERTY = "wallpaper.server.scheme";
    /** DES key shared with the NativeDES stand-in (same property, same default). */
    public static final String DES_KEY_PROPERTY = NativeDES.KEY_PROPERTY;
    public static final String DES_DEFAULT_KEY = NativeDES.DEFAULT_KEY;
    /** AES key of the app's AESUtils ("para" in some GET queries). */
    public static final String AES_KEY_PROPERTY = "soldaren.aes.key";
    public static final String AES_DEFAULT_KEY = "YOUR_WP_AES_KEY";
    private static final String AES_IV = "1234567890123456";

    private final HttpServer http;
    private final ExecutorService pool;
    private final StubStore store;
    private final List<Family> families = new ArrayList<>();
    /** Bodies the app uploaded with PUT (BCSUpload), by path. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private static StubServer shared;

    private StubServer(HttpServer http) {
        this.http = http;
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        this.store = new StubStore(this);
        families.add(new ContentActions(store));
        families.add(new SocialActions(store));
        families.add(new CoinActions(store));
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer s = new StubServer(http);
        http.start();
        return s;
    }

    /**
     * One server for the whole test run (port from -Dstubserver.port, else a free one), with the
     * app's setting pointed at it. The app reads the setting once, when DnsDetector and
     * ServerConfig load, so every test in a run shares this server; use store().reset() for
     * fresh data.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start(Integer.getInteger("stubserver.port", 0)).applyToApp();
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Host and port as the app puts it into its URLs, e.g. "127.0.0.1:53120". */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public String baseUrl() {
        return "http://" + host() + "/wallpaper/wplist.php?";
    }

    /**
     * Sets the app's server settings (system properties: host, scheme http) to this server, and has the IM service
     * stand-in take the profiles this server keeps.
     */
    public StubServer applyToApp() {
        System.setProperty(HOST_PROPERTY, host());
        System.setProperty(SCHEME_PROPERTY, "http");
        V2TIMLocalService.get().setDirectory(store::imProfile);
        return this;
    }

    public StubStore store() {
        return store;
    }

    /**
     * Test-only payment: marks one of the orders created by make_vip_order / make_ddcoin_order as
     * paid, as a payment notification would. Nothing in the API does this.
     */
    public boolean markOrderPaid(String orderId) {
        return store.markOrderPaid(orderId);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        StubServer s = start(port);
        System.out.println("wallpaper stub server at " + s.baseUrl());
        System.out.println("point the app at it with -D" + HOST_PROPERTY + "=" + s.host() + " -D" + SCHEME_PROPERTY + "=http");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception | StackOverflowError e) {
            reply = Reply.err(-500, "stub server error: " + e);
        }
        send(ex, reply.status, reply.contentType, reply.body == null ? new byte[0] : reply.body);
    }

    /** Writes one reply (no body when empty) and closes the exchange; the other stand-in servers use it too. */
    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] raw = readAll(ex.getRequestBody());
        if ("PUT".equalsIgnoreCase(method)) {
            // BCSUpload.putObject: keep the file so the url it reports later can be served
            uploads.put(path, raw);
            return Reply.text("");
        }
        if (uploads.containsKey(path)) {
            return new Reply(200, guessType(path), uploads.get(path));
        }
        if (path.startsWith("/media/")) {
            return media(path);
        }
        if (path.endsWith("/verify.test")) {
            return Reply.text("ok");
        }
        if (path.startsWith("/temp/") && path.endsWith(".zip")) {
            return modulePackage(path);
        }
        Req r = new Req(method, path, parseQuery(ex.getRequestURI().getRawQuery()),
                parseForm(raw, ex.getRequestHeaders().getFirst("Content-Type")));
        r.headers.put("theme_version", String.valueOf(ex.getRequestHeaders().getFirst("theme_version")));
        decodeBodies(r);
        if (path.startsWith("/wallpaper/im")) {
            return SocialActions.im(store, r);
        }
        if (path.startsWith("/logs/")) {
            store.log("client_log", r.all());
            return Reply.json(StubStore.obj("err", 0, "prompt", ""));
        }
        if (!path.startsWith("/wallpaper/wplist")) {
            return new Reply(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
        r.me = store.caller(r);
        String type = r.q("type");
        for (Family f : families) {
            Reply reply = f.handle(type, r);
            if (reply != null) {
                return reply;
            }
        }
        return Reply.err(-2, "unknown action: " + type);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // a later duplicate wins, as the app's params(...) replaces earlier values
            map.put(urlDecode(k), urlDecode(v));
        }
        return map;
    }

    private static Map<String, String> parseForm(byte[] raw, String contentType) {
        if (raw.length == 0) {
            return new LinkedHashMap<>();
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        if (contentType != null && contentType.contains("json")) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("data", text);
            return map;
        }
        return parseQuery(text);
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * "data", "para" and "content" hold JSON, either plain or encoded (NativeDES in bodies, AES in
     * the "para" query of verify/report_phone). Whatever decodes is merged into r.body.
     */
    private void decodeBodies(Req r) {
        for (String key : new String[]{"content", "para", "data"}) {
            for (Map<String, String> src : new Map[]{r.query, r.form}) {
                String v = src.get(key);
                if (v == null || v.isEmpty()) {
                    continue;
                }
                JsonElement e = parseJson(v);
                if (e == null) {
                    e = parseJson(desDecrypt(v));
                }
                if (e == null) {
                    e = parseJson(aesDecrypt(v));
                }
                if (e == null) {
                    continue;
                }
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        r.body.add(en.getKey(), en.getValue());
                    }
                } else {
                    r.body.add("_" + key, e);
                }
            }
        }
    }

    static JsonElement parseJson(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (!(t.startsWith("{") || t.startsWith("["))) {
            return null;
        }
        try {
            return JsonParser.parseString(t);
        } catch (Exception e) {
            return null;
        }
    }

    static String desDecrypt(String b64) {
        try {
            byte[] k = new byte[8];
            byte[] raw = System.getProperty(DES_KEY_PROPERTY, DES_DEFAULT_KEY).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, k, 0, Math.min(8, raw.length));
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"));
            // a '+' that arrived unescaped in a query was decoded to ' '
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String aesDecrypt(String b64) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] key = md5.digest(System.getProperty(AES_KEY_PROPERTY, AES_DEFAULT_KEY).getBytes(StandardCharsets.UTF_8));
            byte[] iv = MessageDigest.getInstance("MD5").digest(AES_IV.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- media

    private static String guessType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /**
     * /temp/{module}[_32abi|_64abi].zip: a video engine module (aetemp_so_{version}) as
     * DownloadSoUtils unpacks it into the app's "libs" dir, where its checkSo() looks for an entry
     * named after the module: a zip of that one folder. It holds no native library, as the engine
     * (LanSoSDK) is a stand-in that loads none.
     */
    private static Reply modulePackage(String path) throws IOException {
        String module = path.substring("/temp/".length(), path.length() - ".zip".length()).replaceFirst("_(32|64)abi$", "");
        if (!module.matches("aetemp_so_[0-9.]+")) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(module + "/"));
            zip.closeEntry();
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /**
     * /media/{kind}/{id}_{w}x{h}.png: a placeholder picture drawn in code (a two-colour gradient
     * chosen from the id), so every seeded item has something to show and download.
     */
    private Reply media(String path) {
        if ((path.startsWith("/media/aetemp/") || path.startsWith("/media/skin/")) && path.endsWith(".zip")) {
            // AE template packages (AeTemplatePackage) and skin packages (CoinActions.skinZip) are
            // zips; the other media are pictures
            String stem = path.substring(path.lastIndexOf('/') + 1, path.length() - ".zip".length());
            int id = stem.matches("\\d+") ? Integer.parseInt(stem) : -1;
            byte[] zip = path.startsWith("/media/skin/") ? CoinActions.skinZip(store, id) : AeTemplatePackage.zip(store.seed, id);
            return zip == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "application/zip", zip);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        String stem = dot < 0 ? name : name.substring(0, dot);
        int id = 0;
        int w = 120;
        int h = 200;
        try {
            String[] parts = stem.split("_");
            id = Integer.parseInt(parts[0].replaceAll("[^0-9]", "0"));
            if (parts.length > 1 && parts[1].contains("x")) {
                String[] wh = parts[1].split("x");
                w = Math.max(1, Math.min(1080, Integer.parseInt(wh[0])));
                h = Math.max(1, Math.min(1920, Integer.parseInt(wh[1])));
            }
        } catch (Exception ignored) {
            // any other name still gets a default-size picture
        }
        return new Reply(200, "image/png", png(w, h, id));
    }

    static byte[] png(int w, int h, int seed) {
        return png(w, h, 0x406080 + (seed * 0x2F1B37 & 0x7F7F7F), 0xC0A060 ^ (seed * 0x1D3A5 & 0x3F3F3F));
    }

    /** A w x h RGB picture shading from colour c1 (top left) to c2 (bottom right). */
    static byte[] png(int w, int h, int c1, int c2) {
        byte[] rawRows = new byte[(w * 3 + 1) * h];
        int p = 0;
        for (int y = 0; y < h; y++) {
            rawRows[p++] = 0;
            for (int x = 0; x < w; x++) {
                int t = (x + y) * 255 / Math.max(1, w + h - 2);
                for (int sh = 16; sh >= 0; sh -= 8) {
                    int a = (c1 >> sh) & 0xFF;
                    int b = (c2 >> sh) & 0xFF;
                    rawRows[p++] = (byte) (a + (b - a) * t / 255);
                }
            }
        }
        Deflater d = new Deflater();
        d.setInput(rawRows);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // truecolour RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    // ---------------------------------------------------------------- request / reply

    /** One API request: query, form fields and the decoded JSON of data/para/content. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final Map<String, String> headers = new LinkedHashMap<>();
        final JsonObject body = new JsonObject();
        JsonObject me;

        Req(String method, String path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
        }

        /** Query parameter only. */
        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        /** Decoded body first, then form fields, then the query. */
        String p(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            String v = form.get(key);
            if (v != null) {
                return v;
            }
            return q(key);
        }

        int pi(String key, int def) {
            try {
                String v = p(key).trim();
                return v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (Exception e) {
                return def;
            }
        }

        boolean has(String key) {
            return body.has(key) || form.containsKey(key) || query.containsKey(key);
        }

        JsonObject all() {
            JsonObject o = new JsonObject();
            query.forEach(o::addProperty);
            form.forEach(o::addProperty);
            body.entrySet().forEach(en -> o.add(en.getKey(), en.getValue()));
            return o;
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply xml(String s) {
            return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        /** The app's error envelope: err, prompt. */
        static Reply err(int code, String prompt) {
            return json(StubStore.obj("err", code, "prompt", prompt));
        }

        /** Success with the payload under "data". */
        static Reply data(JsonElement data) {
            JsonObject o = StubStore.obj("err", 0, "prompt", "");
            o.add("data", data);
            return json(o);
        }

        /** Success with the payload under "ret". */
        static Reply ret(JsonElement ret) {
            JsonObject o = StubStore.obj("err", 0, "prompt", "");
            o.add("ret", ret);
            return json(o);
        }

        static Reply ok(String prompt) {
            return json(StubStore.obj("err", 0, "prompt", prompt));
        }
    }

    /** One group of actions; handle answers null for a type it does not own. */
    abstract static class Family {
        final StubStore s;

        Family(StubStore s) {
            this.s = s;
        }

        abstract Reply handle(String type, Req r);

        /** Error reply for calls that need a signed-in user. */
        static Reply needLogin() {
            return Reply.err(-601, "还没有登录哦");
        }
    }
}
