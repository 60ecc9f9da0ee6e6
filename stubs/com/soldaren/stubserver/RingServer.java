/*
 * Stand-in for the ringtone module's servers, which cannot be reached: the ring server
 * (ring_enc.php: lists, search, play addresses, config, logs; the ring files themselves), the
 * storage host user rings are uploaded to, and the carriers' ring-back tone (彩铃) platforms as
 * the ring server relays them (/ct/ct_v1.php for China Telecom, /cu/... for China Unicom).
 * A small local server on 127.0.0.1 (com.sun.net.httpserver). Its data: ringseed.json beside this
 * class (rings, lists, categories, singers, 精选集, settings, carrier numbers with their 彩铃 and
 * membership) plus what the app sends while it runs (favourites, uploads, ring-back tone changes),
 * kept in memory. Ring files are made on request: a few seconds of silent MP3.
 *
 * Start from a test:  RingServer s = RingServer.start(0).applyToApp(); ... s.stop();
 * Start alone:        java ... com.soldaren.stubserver.RingServer [port]
 * Point the app at it: the setting "ringtone.server.host" (system property, "127.0.0.1:port"),
 *                      read by com.soldaren.util.http for every ringtone server host.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RingServer {
    /** The app's setting naming the ringtone servers' host (com.soldaren.util.http). */
    public static final String HOST_PROPERTY = "ringtone.server.host";
    /** The SMS code the carriers' stand-in sends (there is no SMS here). */
    public static final String SMS_CODE = "123456";
    /** China Unicom's product id of the 多多彩铃 membership (as ChinaUnicomUtils knows it). */
    private static final String CU_VIP_PRODUCT = "0000001599";

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject seed;
    private final List<JsonObject> rings = new ArrayList<>();
    private final Map<String, JsonObject> carrierUsers = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger nextRid = new AtomicInteger(200000);

    private RingServer(HttpServer http) {
        this.http = http;
        this.pool = Executors.newFixedThreadPool(6);
        this.seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("rings")) {
            rings.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("carrier_users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            carrierUsers.put(u.get("mdn").getAsString(), u);
        }
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    public static RingServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        RingServer s = new RingServer(http);
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String host() {
        return "127.0.0.1:" + port();
    }

    /** Sets the app's ringtone server setting to this server. */
    public RingServer applyToApp() {
        System.setProperty(HOST_PROPERTY, host());
        return this;
    }

    /** The requests the app made ("type" or carrier method), oldest first. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        RingServer s = start(port);
        System.out.println("ringtone stub server at http://" + s.host() + "/ring_enc.php");
        System.out.println("point the app at it with -D" + HOST_PROPERTY + "=" + s.host());
    }

    private static JsonObject loadSeed() {
        try {
            InputStream in = RingServer.class.getResourceAsStream("ringseed.json");
            if (in == null) {
                // stubs/ is a source folder, so when run from the project the file is read there
                File f = new File("stubs/com/soldaren/stubserver/ringseed.json");
                if (!f.exists()) {
                    f = new File(System.getProperty("user.dir"), "stubs/com/soldaren/stubserver/ringseed.json");
                }
                in = new FileInputStream(f);
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("ring server seed not found: " + e, e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "text/plain; charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] raw = StubServer.readAll(ex.getRequestBody());
            if ("PUT".equalsIgnoreCase(ex.getRequestMethod())) {
                uploads.put(path, raw);
                body = new byte[0];
            } else if (path.startsWith("/ring/") && path.endsWith(".mp3")) {
                type = "audio/mpeg";
                body = silentMp3(secondsOf(path.substring(6, path.length() - 4)));
            } else if (uploads.containsKey(path)) {
                type = "application/octet-stream";
                body = uploads.get(path);
            } else if (path.startsWith("/ct/")) {
                type = "application/json; charset=utf-8";
                body = ctcc(query(rawQuery)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/cu/")) {
                Map<String, String> p = query(rawQuery);
                String form = new String(raw, StandardCharsets.UTF_8);
                if (!form.startsWith("{")) {
                    p.putAll(parsePairs(form, true));
                }
                type = "application/json; charset=utf-8";
                body = cucc(path.substring(3), p).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/ring_enc.php") || path.endsWith("/ring.php")) {
                Map<String, String> q = query(rawQuery);
                Map<String, String> p = q.containsKey("q") && path.endsWith("/ring_enc.php")
                        ? parsePairs(decrypt(q.get("q")), true) : q;
                if (q.containsKey("cmd") && !p.containsKey("type")) {
                    p.put("type", q.get("cmd"));
                }
                type = "text/xml; charset=utf-8";
                body = ring(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".php") || path.endsWith(".xml") || path.endsWith(".txt")) {
                // logs, suggestions, keyword ads, sensitive words: accepted, nothing to say
                log.add(path);
                body = new byte[0];
            } else {
                status = 404;
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("stub server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        StubServer.send(ex, status, type, body);
    }

    private String hostUrl() {
        return "http://" + host();
    }

    // ---------------------------------------------------------------- the ring server

    private String ring(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        log.add(type);
        switch (type) {
            case "getlist":
                return getList(p);
            case "search":
                return search(p);
            case "geturlv1":
            case "ctcailingurl":
            case "cucailingurl": {
                JsonObject r = type.equals("geturlv1") ? ringById(p.get("rid")) : ringByCarrierId(p);
                return r == null ? "" : "128000\tmp3\t" + fileUrl(r);
            }
            case "cailingurl": {
                JsonObject r = findRing("cid", p.get("cid"));
                return r == null ? "" : fileUrl(r);
            }
            case "gettabs":
                return tabs();
            case "getcategory":
                return categories();
            case "gethotkeyword":
                return hotKeywords();
            case "getconfig":
                return config();
            case "hotartist":
                return artists();
            case "getcollects":
                return collects();
            case "getbanner":
                return "<root height=\"100\"></root>";
            case "getduoduofamily":
            case "getad":
                return "<list></list>";
            case "genrid":
                return String.valueOf(nextRid.incrementAndGet());
            case "adduserfavorite":
                favorites.computeIfAbsent(p.getOrDefault("uid", ""), k -> Collections.synchronizedSet(new LinkedHashSet<>()))
                        .add(p.getOrDefault("rid", ""));
                return "0";
            case "deluserfavorite": {
                Set<String> f = favorites.get(p.getOrDefault("uid", ""));
                if (f != null) {
                    f.remove(p.getOrDefault("rid", ""));
                }
                return "0";
            }
            case "getuserfavorite": {
                List<JsonObject> out = new ArrayList<>();
                for (String rid : favorites.getOrDefault(p.getOrDefault("uid", ""), Collections.emptySet())) {
                    JsonObject r = ringById(rid);
                    if (r != null) {
                        out.add(r);
                    }
                }
                return ringList(out, false);
            }
            default:
                // logs and reports (favorite, ringaction, openvip, keyvalue, ad, uploadsucc, ...)
                return "0";
        }
    }

    private String getList(Map<String, String> p) {
        int page = num(p.get("page"));
        int size = Math.max(1, num(p.getOrDefault("pagesize", "25")));
        List<JsonObject> match = new ArrayList<>();
        if (p.containsKey("artistid")) {
            for (JsonObject r : rings) {
                if (str(r, "singerId").equals(p.get("artistid"))) {
                    match.add(r);
                }
            }
        } else if ("1".equals(p.get("iscol"))) {
            for (JsonElement c : seed.getAsJsonArray("collects")) {
                if (str(c.getAsJsonObject(), "id").equals(p.get("listid"))) {
                    for (JsonElement rid : c.getAsJsonObject().getAsJsonArray("rings")) {
                        JsonObject r = ringById(rid.getAsString());
                        if (r != null) {
                            match.add(r);
                        }
                    }
                }
            }
        } else {
            int listId = num(p.get("listid"));
            for (JsonObject r : rings) {
                boolean in;
                if (listId == 20) {
                    in = r.has("cid");
                } else if (listId == 21 || listId == 27) {
                    in = r.has("ctcid");
                } else if (listId == 26) {
                    in = r.has("cucid");
                } else {
                    in = false;
                    for (JsonElement l : r.getAsJsonArray("lists")) {
                        in |= l.getAsInt() == listId;
                    }
                }
                if (in) {
                    match.add(r);
                }
            }
            match.sort((a, b) -> num(str(b, "playcnt")) - num(str(a, "playcnt")));
        }
        return page(match, page, size);
    }

    private String search(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        boolean cailing = "cailing".equals(p.get("searchtype"));
        List<JsonObject> match = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JsonObject r : rings) {
                boolean hit = str(r, "name").toLowerCase(Locale.ROOT).contains(keyword)
                        || str(r, "artist").toLowerCase(Locale.ROOT).contains(keyword);
                if (hit && (!cailing || r.has("ctcid") || r.has("cucid") || r.has("cid"))) {
                    match.add(r);
                }
            }
        }
        return page(match, num(p.get("page")), Math.max(1, num(p.getOrDefault("pagesize", "25"))));
    }

    private String page(List<JsonObject> all, int page, int size) {
        int from = Math.min(all.size(), page * size);
        int to = Math.min(all.size(), from + size);
        return ringList(all.subList(from, to), to < all.size());
    }

    private String ringList(List<JsonObject> items, boolean hasMore) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<list num=\"").append(items.size()).append("\" hasmore=\"").append(hasMore ? 1 : 0)
                .append("\" area=\"\" baseurl=\"\">");
        for (JsonObject r : items) {
            sb.append("<ring");
            attr(sb, "rid", str(r, "rid"));
            attr(sb, "name", str(r, "name"));
            attr(sb, "artist", str(r, "artist"));
            attr(sb, "singerId", str(r, "singerId"));
            attr(sb, "duration", str(r, "duration"));
            attr(sb, "playcnt", str(r, "playcnt"));
            attr(sb, "score", "0");
            attr(sb, "isnew", r.has("isnew") ? str(r, "isnew") : "0");
            attr(sb, "mp3url", fileUrl(r));
            attr(sb, "mp3br", "128000");
            attr(sb, "cid", str(r, "cid"));
            attr(sb, "hasmedia", r.has("cid") ? "1" : "0");
            attr(sb, "ctcidv1", str(r, "ctcid"));
            attr(sb, "cthasmedia", r.has("ctcid") ? "1" : "0");
            attr(sb, "ctprice", r.has("ctcid") ? "200" : "0");
            attr(sb, "cucid", str(r, "cucid"));
            attr(sb, "cuvip", "0");
            sb.append("/>");
        }
        return sb.append("</list>").toString();
    }

    private String tabs() {
        StringBuilder sb = new StringBuilder("<root>");
        for (JsonElement e : seed.getAsJsonArray("tabs")) {
            JsonObject t = e.getAsJsonObject();
            sb.append("<item");
            attr(sb, "name", str(t, "name"));
            attr(sb, "type", str(t, "type"));
            attr(sb, "id", str(t, "id"));
            sb.append("/>");
        }
        return sb.append("</root>").toString();
    }

    private String categories() {
        StringBuilder sb = new StringBuilder("<root>");
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            sb.append("<item");
            attr(sb, "id", str(c, "id"));
            attr(sb, "name", str(c, "name"));
            sb.append("/>");
        }
        return sb.append("</root>").toString();
    }

    private String hotKeywords() {
        StringBuilder sb = new StringBuilder("<root>");
        for (JsonElement e : seed.getAsJsonArray("hotwords")) {
            sb.append("<key");
            attr(sb, "txt", e.getAsString());
            attr(sb, "new", "0");
            attr(sb, "trend", "0");
            sb.append("/>");
        }
        return sb.append("</root>").toString();
    }

    private String config() {
        StringBuilder sb = new StringBuilder("<config>");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet()) {
            sb.append("<item");
            attr(sb, "key", e.getKey());
            attr(sb, "value", e.getValue().getAsString());
            sb.append("/>");
        }
        return sb.append("</config>").toString();
    }

    private String artists() {
        StringBuilder sb = new StringBuilder("<list hasmore=\"0\">");
        for (JsonElement e : seed.getAsJsonArray("artists")) {
            JsonObject a = e.getAsJsonObject();
            sb.append("<artist");
            for (String k : new String[]{"id", "name", "work", "sale"}) {
                attr(sb, k, str(a, k));
            }
            attr(sb, "pic", "");
            sb.append("/>");
        }
        return sb.append("</list>").toString();
    }

    private String collects() {
        StringBuilder sb = new StringBuilder("<list hasmore=\"0\">");
        for (JsonElement e : seed.getAsJsonArray("collects")) {
            JsonObject c = e.getAsJsonObject();
            sb.append("<collect");
            for (String k : new String[]{"id", "title", "content", "artist", "time", "fav"}) {
                attr(sb, k, str(c, k));
            }
            attr(sb, "pic", "");
            attr(sb, "isnew", "0");
            sb.append("/>");
        }
        return sb.append("</list>").toString();
    }

    private String fileUrl(JsonObject r) {
        return hostUrl() + "/ring/" + str(r, "rid") + ".mp3";
    }

    private JsonObject ringById(String rid) {
        return findRing("rid", rid);
    }

    private JsonObject ringByCarrierId(Map<String, String> p) {
        JsonObject r = findRing("ctcid", p.get("ctcid"));
        return r != null ? r : findRing("cucid", p.get("cucid"));
    }

    private JsonObject findRing(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject r : rings) {
            if (value.equals(str(r, key))) {
                return r;
            }
        }
        return null;
    }

    private int secondsOf(String rid) {
        JsonObject r = ringById(rid);
        return r == null ? 2 : Math.max(1, num(str(r, "duration")));
    }

    // ---------------------------------------------------------------- China Telecom (via relay)

    private String ctcc(Map<String, String> q) {
        String method = q.getOrDefault("cmd", "").replace(".json", "");
        Map<String, String> p = parsePairs(q.getOrDefault("param", ""), true);
        log.add("ct:" + method);
        String mdn = p.getOrDefault("mdn", p.getOrDefault("phone", ""));
        JsonObject user = carrierUsers.get(mdn);
        boolean ct = user != null && "ct".equals(str(user, "carrier"));
        String leaf = method.substring(method.lastIndexOf('/') + 1);
        switch (leaf) {
            case "iscrbtuser":
                return ct && user.get("cailing").getAsBoolean()
                        ? basic("0000", "是彩铃用户") : basic("0001", "不是彩铃用户");
            case "querypackagelist": {
                if (!ct) {
                    return basic("0001", "号码不存在");
                }
                boolean open = "ringvip".equals(q.get("product")) && user.get("vip").getAsBoolean();
                JsonObject pkg = new JsonObject();
                pkg.addProperty("package_id", p.getOrDefault("package_id", ""));
                pkg.addProperty("status", open ? "0" : "1");
                JsonObject list = new JsonObject();
                list.add("user_package", pkg);
                JsonObject resp = code("0000", "查询成功");
                resp.add("user_package_list", list);
                return wrap("UserPackageListResp", resp);
            }
            case "queryring": {
                if (!ct || !user.get("cailing").getAsBoolean()) {
                    return wrap("queryRingResponse", code("0001", "没有开通彩铃业务"));
                }
                JsonArray items = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("box")) {
                    JsonObject r = findRing("ctcid", id.getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("ringId", id.getAsString());
                    item.addProperty("ringName", r == null ? "" : str(r, "name"));
                    item.addProperty("author", r == null ? "" : str(r, "artist"));
                    item.addProperty("price", "200");
                    item.addProperty("validDate", "2099-12-31 23:59:59");
                    items.add(item);
                }
                JsonObject resp = code("0000", "查询成功");
                resp.add("ring_item", items);
                return wrap("queryRingResponse", resp);
            }
            case "querydefaultring": {
                if (!ct || !user.has("default")) {
                    return wrap("defaultRingResponse", code("0001", "没有默认彩铃"));
                }
                JsonObject ids = new JsonObject();
                ids.addProperty("crbt_id", str(user, "default"));
                JsonObject resp = code("0000", "查询成功");
                resp.add("crbt_id_list", ids);
                return wrap("defaultRingResponse", resp);
            }
            case "setring":
                if (!ct || !contains(user.getAsJsonArray("box"), p.get("crbt_id"))) {
                    return basic("0002", "铃音库中没有该彩铃");
                }
                user.addProperty("default", p.get("crbt_id"));
                return basic("0000", "设置成功");
            case "deletecrbtring":
                if (!ct || !remove(user.getAsJsonArray("box"), p.get("crbt_id"))) {
                    return basic("0002", "铃音库中没有该彩铃");
                }
                return basic("0000", "删除成功");
            case "order_nofee":
                // free order into the box, for members only
                if (!ct || !user.get("vip").getAsBoolean()) {
                    return basic("0003", "您还不是会员");
                }
                if (!contains(user.getAsJsonArray("box"), p.get("ring_id"))) {
                    user.getAsJsonArray("box").add(p.getOrDefault("ring_id", ""));
                }
                if ("1".equals(p.get("set_default_crbt"))) {
                    user.addProperty("default", p.get("ring_id"));
                }
                return basic("0000", "订购成功");
            case "sendrandom":
            case "opencrbt_sendrandomkey":
            case "sendsmstemplatewithport":
                return ct || isCtNumber(mdn) ? basic("0000", "验证码已发送") : basic("0004", "号码错误");
            case "open":
                if (!SMS_CODE.equals(p.getOrDefault("random_key", p.get("randomKey")))) {
                    return basic("0005", "验证码错误");
                }
                carrierUsers.computeIfAbsent(mdn, this::newCtUser).addProperty("cailing", true);
                return basic("0000", "开通成功");
            default:
                // memberships and paid orders (opencrbt_orderpackage_by_emp, subscribebyemp,
                // emplanunched, video packages ...): no payment can be made here, so unpaid
                return basic("9999", "订购未支付");
        }
    }

    private JsonObject newCtUser(String mdn) {
        JsonObject u = new JsonObject();
        u.addProperty("mdn", mdn);
        u.addProperty("carrier", "ct");
        u.addProperty("cailing", false);
        u.addProperty("vip", false);
        u.add("box", new JsonArray());
        return u;
    }

    private static boolean isCtNumber(String mdn) {
        return mdn != null && mdn.matches("^(133|149|153|173|177|18[019]|199)\\d{8}$");
    }

    private static String basic(String code, String msg) {
        return wrap("BasicJTResponse", code(code, msg));
    }

    private static JsonObject code(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("res_code", code);
        o.addProperty("res_message", msg);
        return o;
    }

    private static String wrap(String name, JsonObject body) {
        JsonObject o = new JsonObject();
        o.add(name, body);
        return o.toString();
    }

    // ---------------------------------------------------------------- China Unicom (via relay)

    private String cucc(String method, Map<String, String> p) {
        log.add("cu:" + method);
        String mdn = p.getOrDefault("callNumber", "");
        JsonObject user = carrierUsers.get(mdn);
        boolean cu = user != null && "cu".equals(str(user, "carrier"));
        JsonObject o = new JsonObject();
        String leaf = method.substring(method.lastIndexOf('/') + 1);
        switch (leaf) {
            case "qryUserBasInfo": {
                if (!cu) {
                    return cuCode(o, "300001", "非联通号码");
                }
                JsonObject info = new JsonObject();
                info.addProperty("userStatus", user.get("cailing").getAsBoolean() ? "0" : "1");
                o.add("userInfo", info);
                return cuCode(o, "000000", "成功");
            }
            case "qrySubedProductsNoToken": {
                JsonArray products = new JsonArray();
                if (cu && user.get("vip").getAsBoolean()) {
                    JsonObject prod = new JsonObject();
                    prod.addProperty("productId", CU_VIP_PRODUCT);
                    products.add(prod);
                }
                o.add("subedProducts", products);
                return cuCode(o, cu ? "000000" : "300001", cu ? "成功" : "非联通号码");
            }
            case "queryUserInfo":
                if (!cu) {
                    return cuCode(o, "300001", "非联通号码");
                }
                o.addProperty("netType", str(user, "net_type"));
                return cuCode(o, "000000", "成功");
            case "qryUserLocation":
                if (!cu) {
                    return cuCode(o, "300001", "非联通号码");
                }
                o.addProperty("provinceId", str(user, "province_id"));
                o.addProperty("provinceName", str(user, "province_name"));
                return cuCode(o, "000000", "成功");
            case "qryUserTone": {
                if (!cu) {
                    return cuCode(o, "300001", "非联通号码");
                }
                JsonArray list = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("box")) {
                    JsonObject r = findRing("cucid", id.getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("ringID", id.getAsString());
                    item.addProperty("ringName", r == null ? "" : str(r, "name"));
                    item.addProperty("ringSinger", r == null ? "" : str(r, "artist"));
                    item.addProperty("ringPrice", "200");
                    item.addProperty("validDate", "2099-12-31 23:59:59");
                    list.add(item);
                }
                o.addProperty("totalCount", list.size());
                o.add("ringConciseInfos", list);
                return cuCode(o, "000000", "成功");
            }
            case "qryToneSet": {
                JsonArray list = new JsonArray();
                if (cu && user.has("default")) {
                    JsonObject s = new JsonObject();
                    s.addProperty("settingID", "1");
                    s.addProperty("toneID", str(user, "default"));
                    s.addProperty("toneType", "0");
                    list.add(s);
                }
                o.addProperty("totalCount", list.size());
                o.add("userToneSettingInfos", list);
                return cuCode(o, cu ? "000000" : "300001", cu ? "成功" : "非联通号码");
            }
            case "setTone":
                if (!cu) {
                    return cuCode(o, "300001", "非联通号码");
                }
                user.addProperty("default", p.getOrDefault("toneID", ""));
                return cuCode(o, "000000", "成功");
            case "delTone":
                if (!cu || !remove(user.getAsJsonArray("box"), p.getOrDefault("toneID", p.get("toneId")))) {
                    return cuCode(o, "300002", "没有该彩铃");
                }
                return cuCode(o, "000000", "成功");
            case "sendLoginCode":
            case "sendMsg":
                return cuCode(o, "000000", "成功");
            case "codeLogin":
            case "codeAuthToken":
                if (!SMS_CODE.equals(p.get("verifyCode"))) {
                    return cuCode(o, "300003", "验证码错误");
                }
                JsonObject token = new JsonObject();
                token.addProperty("access_token", "token-" + mdn);
                o.add("token", token);
                return cuCode(o, "000000", "成功");
            default:
                // subProduct, buyTone, openAccount ...: paid orders stay unpaid here
                return cuCode(o, "999999", "订购未支付");
        }
    }

    private static String cuCode(JsonObject o, String code, String msg) {
        o.addProperty("returnCode", code);
        o.addProperty("description", msg);
        return o.toString();
    }

    // ---------------------------------------------------------------- helpers

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JsonArray a, String v) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsString().equals(v)) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void attr(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;")).append('"');
    }

    private static Map<String, String> query(String raw) {
        return parsePairs(raw == null ? "" : raw, true);
    }

    /** name=value pairs joined by '&'; a repeated name keeps its last non-empty value. */
    private static Map<String, String> parsePairs(String raw, boolean decode) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            if (decode) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                    // kept as sent
                }
            }
            if (!v.isEmpty() || !map.containsKey(k)) {
                map.put(k, v);
            }
        }
        return map;
    }

    /** The "q" of ring_enc.php: NativeDES text, decoded as the main server decodes its bodies. */
    private static String decrypt(String base64) {
        String plain = StubServer.desDecrypt(base64);
        if (plain == null) {
            throw new IllegalArgumentException("q does not decode");
        }
        return plain;
    }

    /**
     * Silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: frames whose side info is all zero
     * decode to silence. 38.28 frames make a second.
     */
    static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 44100.0 / 1152.0);
        int frameLen = 144 * 128000 / 44100; // 417 bytes, no padding
        byte[] out = new byte[frames * frameLen];
        for (int f = 0; f < frames; f++) {
            int o = f * frameLen;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            out[o + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
            out[o + 3] = (byte) 0xC4; // mono
        }
        return out;
    }
}
