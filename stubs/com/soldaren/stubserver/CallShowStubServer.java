/*
 * Stand-in for the servers of the call-show part: the Qihoo-360 cloud the caller-ID and spam SDK
 * (alnezo, 360 blockdroid) queries, and the host of the permission config files. A small local
 * server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. It answers the two requests the
 * SDK sends as JSON (see _360protocolsdk.ProtocolClient for the transport):
 *   POST /HarassingCallQueryJson  number lookups (records with a number) and user mark reports
 *                                 (request_type 1, records with the mark as message title)
 *   POST /SpamMsgMd5FilterJson    message checks (text_message_query) and message reports
 *                                 (is_upload)
 *   GET  /ringv1/xmldata/permission.db   the ROM catalog (which ROM a device runs)
 *   GET  /ringres/res/<romId>.db         the special permission list of a ROM
 * Replies are computed from the seed file (callshow_seed.json beside this class: number info,
 * spam keywords, ROM catalog and permission lists) plus what the app reported since start (kept
 * in memory). A session token is
 * handed out on the first request of a session and required on the later ones.
 *
 * Start from a test:   CallShowStubServer s = CallShowStubServer.start(0); ... s.host(); ... s.stop();
 * Start alone:         java ... com.soldaren.stubserver.CallShowStubServer [port]   (default 8360, the
 *                      port the SDK's block_config.dat names)
 * Point the app at it: System property HOST_PROPERTY ("callshow.server.host", see applyToApp()),
 *                      read on each request by the SDK's cloud queries (alnezo.Config,
 *                      QHSDKContext) and the permission config downloads; unset, they use
 *                      127.0.0.1:8360 (assets/block_config.dat, RomConfigDownloadUtil).
 */
package com.soldaren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallShowStubServer {
    /** The setting the cloud queries and permission downloads read to find this server: "127.0.0.1:port". */
    public static final String HOST_PROPERTY = "callshow.server.host";
    private final HttpServer http;
    private final ExecutorService pool;
    /** Number info by number, as the SDK caches it ("basic", "mark", ... parts). */
    private final Map<String, JsonObject> numbers = new ConcurrentHashMap<>();
    /** Spam keyword → what kind of spam it marks. */
    private final Map<String, String> spamKeywords = new ConcurrentHashMap<>();
    /** Hashes of message texts reported as spam. */
    private final Set<String> reportedSpam = ConcurrentHashMap.newKeySet();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** The ROM catalog and the permission list of each ROM id, as the app stores them. */
    private JsonObject romCatalog = new JsonObject();
    private final Map<String, JsonObject> permissionLists = new ConcurrentHashMap<>();

    private CallShowStubServer(HttpServer http) {
        this.http = http;
        this.pool = Executors.newFixedThreadPool(4);
        loadSeed();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static CallShowStubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CallShowStubServer s = new CallShowStubServer(http);
        http.start();
        return s;
    }

    /** Sets the app's call-show host setting (system property) to this server. */
    public CallShowStubServer applyToApp() {
        System.setProperty(HOST_PROPERTY, host());
        return this;
    }

    /** Host and port as the SDK puts them in its URLs, e.g. "127.0.0.1:53120". */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        CallShowStubServer s = start(port);
        System.out.println("caller-ID cloud stand-in at http://" + s.host() + "/");
    }

    private void loadSeed() {
        try (InputStream in = openSeed()) {
            if (in == null) {
                return;
            }
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("numbers").entrySet()) {
                numbers.put(e.getKey(), e.getValue().getAsJsonObject());
            }
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("spam_keywords").entrySet()) {
                spamKeywords.put(e.getKey(), e.getValue().getAsString());
            }
            romCatalog = seed.getAsJsonObject("rom_catalog");
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("permission_lists").entrySet()) {
                permissionLists.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException("caller-ID seed unreadable", e);
        }
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = CallShowStubServer.class.getResourceAsStream("callshow_seed.json");
        if (in != null) {
            return in;
        }
        File f = new File("stubs/com/soldaren/stubserver/callshow_seed.json");
        return f.isFile() ? new FileInputStream(f) : null;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
            String path = ex.getRequestURI().getPath();
            JsonObject file = null;
            if (path.endsWith("/xmldata/permission.db")) {
                file = romCatalog;
            } else if (path.matches(".*/res/\\d+\\.db")) {
                file = permissionLists.get(path.substring(path.lastIndexOf('/') + 1, path.length() - 3));
            }
            reply(ex, file == null ? 404 : 200, file == null ? "{\"error_code\":404}" : file.toString());
            return;
        }
        String token = ex.getRequestHeaders().getFirst("X-Session-Token");
        if (token != null && !sessions.contains(token)) {
            status = 401;
            body = "{\"error_code\":401}";
        } else {
            if (token == null) {
                token = UUID.randomUUID().toString();
                sessions.add(token);
                ex.getResponseHeaders().set("X-Session-Token", token);
            }
            try {
                JsonObject req = JsonParser.parseString(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                String path = ex.getRequestURI().getPath();
                if (path.endsWith("/HarassingCallQueryJson")) {
                    body = harassingCall(req).toString();
                } else if (path.endsWith("/SpamMsgMd5FilterJson")) {
                    body = spamMessage(req).toString();
                } else {
                    status = 404;
                    body = "{\"error_code\":404}";
                }
            } catch (RuntimeException e) {
                status = 400;
                body = "{\"error_code\":400}";
            }
        }
        reply(ex, status, body);
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        StubServer.send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- numbers

    private JsonObject harassingCall(JsonObject req) {
        JsonArray records = req.has("records") ? req.getAsJsonArray("records") : new JsonArray();
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", 0);
        if (intOf(req, "request_type") == 1) {
            for (JsonElement r : records) {
                JsonObject rec = r.getAsJsonObject();
                JsonObject message = rec.has("message") ? rec.getAsJsonObject("message") : null;
                if (rec.has("number") && message != null && message.has("title")) {
                    addMark(rec.get("number").getAsString(), message.get("title").getAsString());
                }
            }
            return reply;
        }
        JsonArray items = new JsonArray();
        for (JsonElement r : records) {
            JsonObject rec = r.getAsJsonObject();
            JsonObject info = rec.has("number") ? numbers.get(digits(rec.get("number").getAsString())) : null;
            if (info != null) {
                JsonObject data = info.deepCopy();
                data.addProperty("timestamp", System.currentTimeMillis());
                JsonObject item = new JsonObject();
                item.addProperty("index", intOf(rec, "index"));
                item.add("data", data);
                items.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        reply.add("phone_call_result", result);
        return reply;
    }

    /** A user's mark: one more count on that label, or a new label. */
    private synchronized void addMark(String number, String label) {
        JsonObject info = numbers.computeIfAbsent(digits(number), k -> new JsonObject());
        if (!info.has("basic")) {
            JsonObject basic = new JsonObject();
            basic.add("marks", new JsonArray());
            info.add("basic", basic);
        }
        JsonObject basic = info.getAsJsonObject("basic");
        JsonArray marks = basic.getAsJsonArray("marks");
        for (JsonElement m : marks) {
            JsonObject mark = m.getAsJsonObject();
            if (label.equals(mark.get("label").getAsString())) {
                mark.addProperty("count", intOf(mark, "count") + 1);
                basic.addProperty("count", intOf(basic, "count") + 1);
                return;
            }
        }
        JsonObject mark = new JsonObject();
        mark.addProperty("label", label);
        mark.addProperty("count", 1);
        mark.addProperty("source", "user");
        marks.add(mark);
        basic.addProperty("count", intOf(basic, "count") + 1);
    }

    // ---------------------------------------------------------------- messages

    private JsonObject spamMessage(JsonObject req) {
        JsonObject query = req.getAsJsonObject("text_message_query");
        JsonArray msgs = query.getAsJsonArray("text_msg");
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", 0);
        if (query.has("is_upload") && query.get("is_upload").getAsBoolean()) {
            for (JsonElement m : msgs) {
                String text = textOf(m.getAsJsonObject());
                JsonObject msg = m.getAsJsonObject();
                if (text != null) {
                    reportedSpam.add(Integer.toHexString(text.hashCode()));
                } else if (msg.has("simhash") && !msg.get("simhash").isJsonNull()) {
                    reportedSpam.add(msg.get("simhash").getAsString());
                }
            }
            return reply;
        }
        JsonObject msg = msgs.size() > 0 ? msgs.get(0).getAsJsonObject() : new JsonObject();
        String text = textOf(msg);
        JsonObject info = new JsonObject();
        JsonArray exts = new JsonArray();
        if (text == null) {
            // only the hash came: a hash reported before is spam, else ask for the full text
            String hash = msg.has("simhash") && !msg.get("simhash").isJsonNull() ? msg.get("simhash").getAsString() : null;
            if (hash != null && reportedSpam.contains(hash)) {
                info.addProperty("security_level", 50);
                info.addProperty("security_sublevel", 1);
            } else {
                info.addProperty("need_upload", true);
            }
        } else {
            String kind = null;
            for (Map.Entry<String, String> e : spamKeywords.entrySet()) {
                if (text.contains(e.getKey())) {
                    kind = e.getValue();
                    break;
                }
            }
            if (kind == null && reportedSpam.contains(Integer.toHexString(text.hashCode()))) {
                kind = "用户举报";
            }
            info.addProperty("security_level", kind == null ? 20 : 50);
            info.addProperty("security_sublevel", kind == null ? 0 : 1);
            if (kind != null) {
                JsonObject desc = new JsonObject();
                desc.addProperty("rd", kind);
                exts.add(pair("level_desp", desc.toString()));
            }
        }
        JsonObject out = new JsonObject();
        out.add("info", info);
        JsonArray textMsg = new JsonArray();
        textMsg.add(out);
        JsonObject result = new JsonObject();
        result.add("text_msg", textMsg);
        result.add("exts", exts);
        reply.add("text_message_result", result);
        return reply;
    }

    private static String textOf(JsonObject msg) {
        if (!msg.has("texts")) {
            return null;
        }
        for (JsonElement t : msg.getAsJsonArray("texts")) {
            JsonObject text = t.getAsJsonObject();
            if (text.has("raw_text") && !text.get("raw_text").isJsonNull()) {
                return text.get("raw_text").getAsString();
            }
        }
        return null;
    }

    private static JsonObject pair(String key, String val) {
        JsonObject kv = new JsonObject();
        kv.addProperty("key", key);
        kv.addProperty("val", val);
        return kv;
    }

    private static int intOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String digits(String number) {
        String d = number.replaceAll("[^0-9]", "");
        return d.startsWith("86") && d.length() == 13 ? d.substring(2) : d;
    }
}
