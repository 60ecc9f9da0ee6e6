/*
 * Data of the local stand-in server (see StubServer): the seed file plus everything the app sent
 * since start, in memory. Also turns the data into the JSON and XML shapes the app's parsers read.
 */
package com.soldaren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StubStore {
    /** System property naming a seed file to use instead of the one beside this class. */
    public static final String SEED_PROPERTY = "stubserver.seed";

    private final StubServer server;
    JsonObject seed;
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> media = new LinkedHashMap<>();
    final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    final Map<Integer, JsonObject> comments = new LinkedHashMap<>();
    final Map<Integer, JsonObject> circles = new LinkedHashMap<>();
    final Map<Integer, JsonObject> topics = new LinkedHashMap<>();
    final Map<Integer, JsonObject> goods = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** follower suid -> followee suids */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** suid -> followed circle ids */
    final Map<Integer, Set<Integer>> circleFollows = new HashMap<>();
    /** suid -> cloud list name (PIC_LIST ...) -> ids, newest first */
    final Map<Integer, Map<String, LinkedHashSet<Integer>>> clouds = new HashMap<>();
    /** "suid|device:kind:id" -> "like" / "dislike" */
    final Map<String, String> votes = new HashMap<>();
    /** suid -> messages (JSON objects with cate, id, ...) */
    final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    /** suid -> coin records */
    final Map<Integer, List<JsonObject>> coinRecords = new HashMap<>();
    /** "suid:action:yyyyMMdd" -> times done */
    final Map<String, Integer> taskCounts = new HashMap<>();
    /** every log call, in order (type and parameters) */
    final List<JsonObject> logs = new ArrayList<>();
    /** keyword -> times searched, feeds the hot keyword list */
    final Map<String, Integer> searched = new HashMap<>();
    /** group id -> chat messages (im_share into a group), newest last */
    final Map<String, List<JsonObject>> groupMsgs = new HashMap<>();
    /** chat group notices (apply / invite / admin), newest first */
    final List<JsonObject> notices = new ArrayList<>();
    private int nextId = 100000;

    StubStore(StubServer server) {
        this.server = server;
        reset();
    }

    /** Drops everything the app sent and loads the seed again. */
    public synchronized void reset() {
        for (Map<?, ?> m : List.of(users, media, albums, posts, comments, circles, topics, goods, orders, groups,
                follows, circleFollows, clouds, votes, messages, coinRecords, taskCounts, searched, groupMsgs)) {
            m.clear();
        }
        logs.clear();
        notices.clear();
        nextId = 100000;
        this.seed = loadSeed();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(i(u, "suid"), u);
        }
        for (JsonElement e : arr(seed, "media")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            dated(m);
            media.put(i(m, "id"), m);
        }
        putAll(albums, "albums");
        putAll(posts, "posts");
        putAll(comments, "comments");
        putAll(circles, "circles");
        putAll(topics, "topics");
        putAll(goods, "goods");
        for (JsonElement e : arr(seed, "follows")) {
            JsonArray pair = e.getAsJsonArray();
            follows.computeIfAbsent(pair.get(0).getAsInt(), k -> new LinkedHashSet<>()).add(pair.get(1).getAsInt());
        }
        // the seed's follows are old news to the followed: each is a read 新增粉丝 message
        for (Map.Entry<Integer, Set<Integer>> f : follows.entrySet()) {
            for (int followee : f.getValue()) {
                int before = messages.getOrDefault(followee, new ArrayList<>()).size();
                notifyOwner(followee, users.get(f.getKey()), "follow", "user", null);
                if (messages.getOrDefault(followee, new ArrayList<>()).size() > before) {
                    messages.get(followee).get(0).addProperty("new", false);
                }
            }
        }
        for (JsonObject c : circles.values()) {
            String gid = "group_" + i(c, "id");
            JsonObject g = obj("group_id", gid, "name", str(c, "name"), "circles_id", i(c, "id"),
                    "owner", i(c, "owner"), "need_apply", false, "open", true);
            g.add("members", new JsonArray());
            g.add("admins", new JsonArray());
            g.add("muted", new JsonObject());
            g.add("kicked", new JsonArray());
            groups.put(gid, g);
        }
        for (JsonElement e : arr(seed, "sys_msgs")) {
            JsonObject m = e.getAsJsonObject();
            for (Integer suid : users.keySet()) {
                addMessage(suid, m.deepCopy());
            }
        }
    }

    private void putAll(Map<Integer, JsonObject> map, String key) {
        for (JsonElement e : arr(seed, key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            dated(o);
            map.put(i(o, "id"), o);
        }
    }

    /** Seed items give their age in hours ("age"); the time is counted back from now. */
    private static void dated(JsonObject o) {
        if (!o.has("time")) {
            o.addProperty("time", now() - 3600L * i(o, "age"));
        }
        if (!o.has("date")) {
            o.addProperty("date", date(i(o, "time")).substring(0, 10));
        }
    }

    private static JsonObject loadSeed() {
        try {
            String path = System.getProperty(SEED_PROPERTY);
            if (path != null) {
                return JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            InputStream in = StubStore.class.getResourceAsStream("seed.json");
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            // stubs/ is a source folder, so when run from the project the file is read from there
            File f = new File("stubs/com/soldaren/stubserver/seed.json");
            if (!f.exists()) {
                f = new File(System.getProperty("user.dir"), "stubs/com/soldaren/stubserver/seed.json");
            }
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stub server seed not found: " + e, e);
        }
    }

    synchronized int newId() {
        return ++nextId;
    }

    String host() {
        return server.host();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    static String date(long secs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(secs * 1000L));
    }

    synchronized void log(String type, JsonObject params) {
        JsonObject o = obj("type", type, "time", now());
        o.add("params", params);
        logs.add(o);
    }

    /** All log entries of one type (tests read these). */
    public synchronized List<JsonObject> logsOf(String type) {
        return logs.stream().filter(o -> type.equals(str(o, "type"))).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- json helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            o.add(String.valueOf(kv[k]), el(kv[k + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) {
                a.add(el(o));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble();
        } catch (Exception ex) {
            return 0;
        }
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            return p.getAsDouble() != 0;
        }
        return "true".equalsIgnoreCase(p.getAsString()) || "1".equals(p.getAsString());
    }

    static void inc(JsonObject o, String key, int by) {
        o.addProperty(key, Math.max(0, i(o, key) + by));
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : a) {
            try {
                list.add((int) e.getAsDouble());
            } catch (Exception ignored) {
                // skip non-numbers
            }
        }
        return list;
    }

    static String xmlAttr(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- paging

    /** One page of items: page index pg (0-based) of size pc. */
    static class Page<T> {
        final List<T> items;
        final boolean hasMore;

        Page(List<T> items, boolean hasMore) {
            this.items = items;
            this.hasMore = hasMore;
        }
    }

    static <T> Page<T> page(List<T> all, int pg, int pc) {
        if (pc <= 0) {
            pc = 20;
        }
        int from = Math.max(0, pg) * pc;
        if (from >= all.size()) {
            return new Page<>(new ArrayList<>(), false);
        }
        int to = Math.min(all.size(), from + pc);
        return new Page<>(new ArrayList<>(all.subList(from, to)), to < all.size());
    }

    /** Items that come after the one with id lastId (the list's order); lastId <= 0 starts over. */
    static Page<JsonObject> after(List<JsonObject> all, int lastId, int pc) {
        int start = 0;
        if (lastId > 0) {
            for (int k = 0; k < all.size(); k++) {
                if (i(all.get(k), "id") == lastId) {
                    start = k + 1;
                    break;
                }
            }
        }
        return page(all.subList(Math.min(start, all.size()), all.size()), 0, pc);
    }

    static int hot(JsonObject m) {
        return i(m, "praise") * 3 + i(m, "down") + i(m, "set") * 2 + i(m, "comment") * 2 + i(m, "view") / 10;
    }

    static List<JsonObject> sorted(Collection<JsonObject> items, String sort) {
        List<JsonObject> list = new ArrayList<>(items);
        if ("hot".equalsIgnoreCase(sort)) {
            list.sort(Comparator.comparingInt(StubStore::hot).reversed().thenComparing(m -> -i(m, "id")));
        } else {
            list.sort(Comparator.comparingLong((JsonObject m) -> -(long) i(m, "time")).thenComparing(m -> -i(m, "id")));
        }
        return list;
    }

    synchronized List<JsonObject> mediaWhere(Predicate<JsonObject> p) {
        return media.values().stream().filter(p).collect(Collectors.toList());
    }

    static boolean isVideo(JsonObject m) {
        return "video".equals(str(m, "kind"));
    }

    // ---------------------------------------------------------------- users

    /** The signed-in caller: the user whose token the request carries (body first, then query). */
    synchronized JsonObject caller(StubServer.Req r) {
        String token = str(r.body, "utoken");
        if (token.isEmpty()) {
            token = r.form.getOrDefault("utoken", "");
        }
        if (token.isEmpty()) {
            token = r.q("utoken");
        }
        if (token.isEmpty()) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (token.equals(str(u, "utoken"))) {
                return u;
            }
        }
        return null;
    }

    synchronized JsonObject user(int suid) {
        return users.get(suid);
    }

    /**
     * The IM profile kept for an account ("wp_" + suid; im.php's name and icon, else the user's)
     * or a chat group (its name and circle icon): {nickname, face URL}, or null.
     */
    synchronized String[] imProfile(String id) {
        JsonObject g = groups.get(id);
        if (g != null) {
            return new String[]{str(g, "name"), mediaUrl("circle", i(g, "circles_id"), 96, 96)};
        }
        JsonObject u = id.startsWith("wp_") && id.substring(3).matches("\\d+") ? user(Integer.parseInt(id.substring(3))) : null;
        if (u == null) {
            return null;
        }
        return new String[]{str(u, "im_name").isEmpty() ? str(u, "name") : str(u, "im_name"),
                str(u, "im_icon").isEmpty() ? avatar(u) : str(u, "im_icon")};
    }

    synchronized JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (!phone.isEmpty() && phone.equals(str(u, "phone"))) {
                return u;
            }
        }
        return null;
    }

    synchronized JsonObject newUser(String phone, String name, String pic, String from) {
        int suid = newId();
        JsonObject u = obj("suid", suid, "name", name.isEmpty() ? "用户" + suid : name, "phone", phone,
                "pic", pic, "desp", "", "gender", 0, "exp", 0, "ddcoin", i(seed, "new_user_coin"),
                "from", from, "first_login", now());
        users.put(suid, u);
        for (JsonElement e : arr(seed, "sys_msgs")) {
            addMessage(suid, e.getAsJsonObject().deepCopy());
        }
        return u;
    }

    /** Gives the user a fresh session token (login). */
    synchronized void signIn(JsonObject u) {
        u.addProperty("utoken", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("last_login", now());
        inc(u, "login_count", 1);
    }

    String avatar(JsonObject u) {
        String pic = str(u, "pic");
        return pic.isEmpty() ? mediaUrl("avatar", i(u, "suid"), 96, 96) : pic;
    }

    String mediaUrl(String kind, int id, int w, int h) {
        return "http://" + host() + "/media/" + kind + "/" + id + "_" + w + "x" + h + (kind.equals("video") ? ".mp4" : ".png");
    }

    synchronized boolean isFollowing(JsonObject viewer, int suid) {
        return viewer != null && follows.getOrDefault(i(viewer, "suid"), new LinkedHashSet<>()).contains(suid);
    }

    synchronized int followerCount(int suid) {
        int n = 0;
        for (Set<Integer> s : follows.values()) {
            if (s.contains(suid)) {
                n++;
            }
        }
        return n;
    }

    synchronized List<Integer> followers(int suid) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> en : follows.entrySet()) {
            if (en.getValue().contains(suid)) {
                list.add(en.getKey());
            }
        }
        return list;
    }

    JsonObject levelInfo(JsonObject u) {
        int exp = i(u, "exp");
        JsonArray levels = arr(seed, "levels");
        int level = 1;
        int cur = 0;
        int next = 0;
        for (int k = 0; k < levels.size(); k++) {
            int need = i(levels.get(k).getAsJsonObject(), "exp");
            if (exp >= need) {
                level = i(levels.get(k).getAsJsonObject(), "level");
                cur = need;
                next = k + 1 < levels.size() ? i(levels.get(k + 1).getAsJsonObject(), "exp") : need;
            }
        }
        String icon = mediaUrl("level", level, 48, 24);
        return obj("level", level, "lv_icon", icon, "icon", icon, "image", mediaUrl("level", 100 + level, 200, 200),
                "bg_image", mediaUrl("level", 200 + level, 360, 200), "total_exp", exp, "up_exp", Math.max(0, next - exp),
                "up_total_exp", next - cur, "today_exp", taskExpToday(i(u, "suid")));
    }

    /** VipInfoData form from the user's record; the app reads its dates in milliseconds. */
    JsonObject vipInfo(JsonObject u) {
        long end = i(u, "vip_end");
        boolean renew = end > now() && b(u, "vip_renew");
        return obj("is_vip", end > now(), "is_forever", false, "is_renew", renew, "end_date", end * 1000,
                "next_renew_date", renew ? end * 1000 : 0, "next_rights_date", end * 1000,
                "renew_price", renew ? i(u, "vip_renew_price") / 100.0 : 0);
    }

    synchronized JsonArray wornMedals(JsonObject u) {
        JsonArray out = new JsonArray();
        for (Integer id : ints(arr(u, "wear_medal_ids"))) {
            for (JsonElement e : arr(seed, "medals")) {
                if (i(e.getAsJsonObject(), "id") == id) {
                    out.add(medalJson(u, e.getAsJsonObject()));
                }
            }
        }
        return out;
    }

    JsonObject medalJson(JsonObject u, JsonObject m) {
        int done = medalProgress(u, m);
        int need = Math.max(1, i(m, "achieve_count"));
        return obj("id", i(m, "id"), "name", str(m, "name"), "intro", str(m, "intro"),
                "icon", mediaUrl("medal", i(m, "id"), 96, 96), "icon_bg", mediaUrl("medal", 50 + i(m, "id"), 96, 96),
                "icon_logo", mediaUrl("medal", 100 + i(m, "id"), 48, 48), "icon_name", str(m, "name"),
                "is_got", done >= need, "is_achieved", done >= need, "achieved_time", done >= need ? now() : 0,
                "achieve_count", need, "cur_achieved_count", Math.min(done, need), "action", str(m, "action"),
                "is_promotions", false, "promotions_id", 0, "promotions_task_id", 0, "is_got_promotions", false);
    }

    /** How many times the user did the medal's task (its tag_action), all days together; action is its screen. */
    synchronized int medalProgress(JsonObject u, JsonObject m) {
        if (u == null) {
            return 0;
        }
        String prefix = i(u, "suid") + ":" + i(m, "tag_action") + ":";
        int n = 0;
        for (Map.Entry<String, Integer> en : taskCounts.entrySet()) {
            if (en.getKey().startsWith(prefix)) {
                n += en.getValue();
            }
        }
        return n;
    }

    /** Short user form (SimpleUserData) inside media, lists and posts. */
    JsonObject simpleUser(JsonObject u, JsonObject viewer) {
        if (u == null) {
            return obj("suid", 0, "name", "", "pic", "");
        }
        JsonObject o = obj("suid", i(u, "suid"), "name", str(u, "name"), "pic", avatar(u),
                "is_followee", isFollowing(viewer, i(u, "suid")), "head_pendant", str(u, "head_pendant"));
        o.add("wear_medal", wornMedals(u));
        o.add("lv_info", levelInfo(u));
        o.add("vip_info", vipInfo(u));
        return o;
    }

    /** Full user form (UserData); private fields only for the user themself. */
    synchronized JsonObject userJson(JsonObject u, JsonObject viewer) {
        int suid = i(u, "suid");
        boolean self = viewer != null && i(viewer, "suid") == suid;
        JsonObject o = simpleUser(u, viewer);
        o.addProperty("picurl", avatar(u));
        o.addProperty("bg", str(u, "bg"));
        o.addProperty("desp", str(u, "desp"));
        o.addProperty("gender", i(u, "gender"));
        o.addProperty("birthday", str(u, "birthday"));
        o.addProperty("admin", i(u, "admin"));
        o.addProperty("origin_author", i(u, "origin_author"));
        o.addProperty("weibo", str(u, "weibo"));
        o.addProperty("douyin", str(u, "douyin"));
        o.addProperty("forbid", i(u, "forbid"));
        o.addProperty("follower_count", followerCount(suid));
        o.addProperty("followee_count", follows.getOrDefault(suid, new LinkedHashSet<>()).size());
        o.addProperty("cmt_count", (int) comments.values().stream().filter(c -> i(c, "suid") == suid).count());
        o.addProperty("head_pendant_goodsid", i(u, "head_pendant_goodsid"));
        o.addProperty("head_pendant_name", str(u, "head_pendant_name"));
        if (self) {
            o.addProperty("utoken", str(u, "utoken"));
            o.addProperty("phone", str(u, "phone"));
            o.addProperty("from", str(u, "from"));
            o.addProperty("first_login", i(u, "first_login"));
            o.addProperty("last_login", i(u, "last_login"));
            o.addProperty("login_count", i(u, "login_count"));
            o.addProperty("ddcoin", String.valueOf(i(u, "ddcoin")));
            o.addProperty("invite_suid", str(u, "invite_suid"));
            o.addProperty("push_no_disturb", b(u, "push_no_disturb"));
            o.addProperty("push_interaction_switch", !u.has("push_interaction_switch") || b(u, "push_interaction_switch"));
            for (String k : new String[]{"original_free_ad_times", "batch_set_ad_times", "download_free_ad_times",
                    "download_free_ad_timestamp", "native_free_ad_timestamp"}) {
                o.addProperty(k, i(u, k));
            }
            List<JsonObject> msgs = messages.getOrDefault(suid, new ArrayList<>());
            long newest = 0;
            for (JsonObject m : msgs) {
                newest = Math.max(newest, i(m, "id"));
            }
            o.addProperty("newest_msg_id", newest);
            o.addProperty("msg_count", msgs.size());
            o.add("sign_in_info", signInfo(u));
            if (u.has("theme")) {
                o.add("theme", u.get("theme"));
            }
            if (u.has("wear_head_pendant")) {
                o.add("wear_head_pendant", u.get("wear_head_pendant"));
            }
        }
        return o;
    }

    JsonObject signInfo(JsonObject u) {
        int days = i(u, "sign_days");
        boolean todaySigned = today().equals(str(u, "last_sign_day"));
        JsonArray list = new JsonArray();
        int todayIndex = todaySigned ? days : days % 7 + 1;
        for (int d = 1; d <= 7; d++) {
            list.add(obj("week", d, "date", String.valueOf(d), "sign_in", d <= days, "exp", 5 * d, "coin", d % 7 == 0,
                    "date_type", d == todayIndex ? "today" : d < todayIndex ? "before" : "after"));
        }
        JsonObject o = obj("days", days, "timestamp", now(), "today_signed", todaySigned);
        o.add("sign_list", list);
        o.add("tomorrow", obj("exp", 5 * (days % 7 + 1), "coin", (days + 1) % 7 == 0));
        return o;
    }

    /** Short user form used in follow lists and search (UserAttentionData). */
    synchronized JsonObject attentionUser(JsonObject u, JsonObject viewer) {
        int suid = i(u, "suid");
        JsonObject o = obj("suid", suid, "uname", str(u, "name"), "picurl", avatar(u), "desp", str(u, "desp"),
                "head_pendant", str(u, "head_pendant"), "is_followee", isFollowing(viewer, suid),
                "follower_cnt", followerCount(suid));
        o.add("lv_info", levelInfo(u));
        o.add("vip_info", vipInfo(u));
        o.add("wear_medal", wornMedals(u));
        JsonArray ms = new JsonArray();
        for (JsonObject m : sorted(mediaWhere(m -> i(m, "suid") == suid), "new")) {
            if (ms.size() < 3) {
                ms.add(mediaJson(m, viewer));
            }
        }
        o.add("media", ms);
        return o;
    }

    // ---------------------------------------------------------------- media

    /** The JSON media form (MediaData) used by detail, search, posts, collections. */
    synchronized JsonObject mediaJson(JsonObject m, JsonObject viewer) {
        return mediaJson(m, viewer, true);
    }

    /** withComments false leaves out the hot comments (used inside a comment's own target). */
    synchronized JsonObject mediaJson(JsonObject m, JsonObject viewer, boolean withComments) {
        int id = i(m, "id");
        boolean video = isVideo(m);
        JsonObject o = obj("id", id, "video", video ? 1 : 0, "thumb", thumbUrl(m), "url", fullUrl(m),
                "watermark_url", "", "date", str(m, "date").isEmpty() ? date(i(m, "time")) : str(m, "date"),
                "category", i(m, "category"), "isnew", now() - i(m, "time") < 7 * 86400, "original", b(m, "original"),
                "praise", i(m, "praise"), "diss", i(m, "diss"), "comment", commentCount(video ? "video" : "pic", id),
                "share", i(m, "share"), "down", i(m, "down"), "view", i(m, "view"), "set", i(m, "set"),
                "width", i(m, "w"), "height", i(m, "h"), "duration", i(m, "duration"), "has_sound", b(m, "sound"),
                "name", str(m, "name"));
        JsonArray intro = new JsonArray();
        intro.add(str(m, "name"));
        for (JsonElement t : arr(m, "tags")) {
            intro.add(t);
        }
        o.add("intro", intro);
        o.add("labels", arr(m, "tags"));
        o.add("user", simpleUser(user(i(m, "suid")), viewer));
        JsonArray hot = new JsonArray();
        if (withComments) {
            for (JsonObject c : commentsOn(video ? "video" : "pic", id, "hot")) {
                if (hot.size() < 2) {
                    hot.add(commentJson(c, viewer, false));
                }
            }
        }
        o.add("hotcmt", hot);
        return o;
    }

    String thumbUrl(JsonObject m) {
        if (!str(m, "thumb").isEmpty()) {
            return str(m, "thumb");
        }
        return mediaUrl(isVideo(m) ? "vthumb" : "thumb", i(m, "id"), 180, 320);
    }

    String fullUrl(JsonObject m) {
        if (!str(m, "url").isEmpty()) {
            return str(m, "url");
        }
        int w = i(m, "w") > 0 ? i(m, "w") / 3 : 360;
        int h = i(m, "h") > 0 ? i(m, "h") / 3 : 640;
        return mediaUrl(str(m, "kind").isEmpty() ? "pic" : str(m, "kind"), i(m, "id"), w, h);
    }

    /** One list item in the XML list format (img / uservideo / gif) read by WallpaperXmlParse. */
    synchronized String mediaXml(JsonObject m, JsonObject viewer) {
        JsonObject u = user(i(m, "suid"));
        String uname = u == null ? "" : str(u, "name");
        String upic = u == null ? "" : avatar(u);
        int id = i(m, "id");
        StringBuilder sb = new StringBuilder();
        if (isVideo(m)) {
            sb.append("<uservideo");
            attr(sb, "id", id, "name", str(m, "name"), "author", uname, "uploader", uname, "url", fullUrl(m),
                    "preview_url", fullUrl(m), "watermark_url", "", "thumb", thumbUrl(m), "webp", thumbUrl(m),
                    "suid", i(m, "suid"), "commentnum", commentCount("video", id), "diss", i(m, "diss"),
                    "isnew", now() - i(m, "time") < 7 * 86400 ? 1 : 0, "size", i(m, "size"), "cate", i(m, "category"),
                    "viewnum", i(m, "view"), "setnum", i(m, "set"), "praise", i(m, "praise"), "duration", i(m, "duration"),
                    "downnum", i(m, "down"), "sharenum", i(m, "share"), "intro", String.join(" ", tags(m)),
                    "date", date(i(m, "time")), "uid", "", "from", "", "upic", upic, "uname", uname,
                    "is_followee", isFollowing(viewer, i(m, "suid")), "original", b(m, "original"), "has_sound", b(m, "sound"));
            sb.append("/>");
        } else if ("gif".equals(str(m, "kind"))) {
            sb.append("<gif");
            attr(sb, "id", id, "name", str(m, "name"), "thumblink", thumbUrl(m), "link", fullUrl(m),
                    "downnum", i(m, "down"), "uploader", uname, "width", i(m, "w"), "height", i(m, "h"));
            sb.append("/>");
        } else {
            sb.append("<img");
            attr(sb, "id", id, "name", str(m, "name"), "author", uname, "uploader", uname, "thumblink", thumbUrl(m),
                    "link", fullUrl(m), "watermark_url", "", "width", i(m, "w"), "height", i(m, "h"),
                    "size_in_byte", i(m, "size"), "category", i(m, "category"), "downnum", i(m, "down"),
                    "sharenum", i(m, "share"), "upnum", i(m, "praise"), "dissnum", i(m, "diss"),
                    "commentnum", commentCount("pic", id), "suid", i(m, "suid"), "uname", uname, "upic", upic,
                    "tag_words", String.join(" ", tags(m)), "isnew", now() - i(m, "time") < 7 * 86400,
                    "original", b(m, "original"), "is_followee", isFollowing(viewer, i(m, "suid")));
            sb.append("/>");
        }
        return sb.toString();
    }

    synchronized String albumXml(JsonObject a, JsonObject viewer) {
        JsonObject u = user(i(a, "suid"));
        StringBuilder sb = new StringBuilder("<album");
        attr(sb, "id", i(a, "id"), "name", str(a, "name"), "author", u == null ? "" : str(u, "name"),
                "uploader", u == null ? "" : str(u, "name"), "suid", i(a, "suid"), "count", arr(a, "media").size(),
                "view", i(a, "view"), "share", i(a, "share"), "collect", i(a, "collect"), "praise", i(a, "praise"),
                "uname", u == null ? "" : str(u, "name"), "upic", u == null ? "" : avatar(u), "date", str(a, "date"),
                "original", b(a, "original"), "lv", u == null ? 1 : i(levelInfo(u), "level"),
                "lv_icon", u == null ? "" : str(levelInfo(u), "lv_icon"), "head_pendant", u == null ? "" : str(u, "head_pendant"));
        List<Integer> ids = ints(arr(a, "media"));
        for (int k = 0; k < ids.size() && k < 12; k++) {
            JsonObject m = media.get(ids.get(k));
            if (m != null) {
                attr(sb, "thumb" + (k + 1), thumbUrl(m));
            }
        }
        attr(sb, "wear_medal", u == null ? "[]" : wornMedals(u).toString(), "vip_info", u == null ? "" : vipInfo(u).toString());
        sb.append("><![CDATA[").append(str(a, "intro").replace("]]>", "")).append("]]></album>");
        return sb.toString();
    }

    /** An album as the app's AlbumData reads it from JSON (a category's 套图 section). */
    synchronized JsonObject albumJson(JsonObject a) {
        JsonObject u = user(i(a, "suid"));
        JsonObject o = obj("dataid", i(a, "id"), "name", str(a, "name"), "intro", str(a, "intro"), "date", str(a, "date"),
                "count", arr(a, "media").size(), "view", i(a, "view"), "share", i(a, "share"), "collect", i(a, "collect"),
                "praise", i(a, "praise"), "original", b(a, "original"), "suid", i(a, "suid"),
                "uname", u == null ? "" : str(u, "name"), "user_pic_url", u == null ? "" : avatar(u));
        List<Integer> ids = ints(arr(a, "media"));
        for (int k = 0; k < ids.size() && k < 12; k++) {
            JsonObject m = media.get(ids.get(k));
            if (m != null) {
                o.addProperty("thumblink" + (k + 1), thumbUrl(m));
            }
        }
        return o;
    }

    static List<String> tags(JsonObject m) {
        List<String> t = new ArrayList<>();
        for (JsonElement e : arr(m, "tags")) {
            t.add(e.getAsString());
        }
        return t;
    }

    private static void attr(StringBuilder sb, Object... kv) {
        for (int k = 0; k + 1 < kv.length; k += 2) {
            sb.append(' ').append(kv[k]).append("=\"").append(xmlAttr(String.valueOf(kv[k + 1]))).append('"');
        }
    }

    /** The XML list document: list element with hasmore and baseurl, items as children. */
    static String xmlList(List<String> items, boolean hasMore) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list num=\"");
        sb.append(items.size()).append("\" hasmore=\"").append(hasMore).append("\" baseurl=\"\">");
        for (String s : items) {
            sb.append('\n').append(s);
        }
        return sb.append("\n</list>\n").toString();
    }

    // ---------------------------------------------------------------- posts & comments

    synchronized JsonObject postJson(JsonObject p, JsonObject viewer) {
        int id = i(p, "id");
        JsonObject o = obj("id", id, "text", str(p, "text"), "time", i(p, "time"), "dev", str(p, "dev"),
                "praisenum", i(p, "praise"), "dissnum", i(p, "diss"), "commentnum", commentCount("post", id),
                "sharenum", i(p, "share"), "viewnum", i(p, "view"), "original", b(p, "original"),
                "censor_status", 0);
        JsonObject author = user(i(p, "suid"));
        o.add("user", author == null ? simpleUser(null, viewer) : userJson(author, viewer));
        JsonArray ms = new JsonArray();
        for (Integer mid : ints(arr(p, "media"))) {
            JsonObject m = media.get(mid);
            if (m != null) {
                ms.add(mediaJson(m, viewer));
            }
        }
        o.add("media", ms);
        o.add("labels", arr(p, "labels"));
        JsonArray cs = new JsonArray();
        for (Integer cid : ints(arr(p, "circles"))) {
            JsonObject c = circles.get(cid);
            if (c != null) {
                cs.add(obj("id", cid, "name", str(c, "name"), "icon", mediaUrl("circle", cid, 96, 96)));
            }
        }
        o.add("circles_tags", cs);
        JsonArray hot = new JsonArray();
        for (JsonObject c : commentsOn("post", id, "hot")) {
            if (hot.size() < 2) {
                hot.add(commentJson(c, viewer, false));
            }
        }
        o.add("comment", hot);
        return o;
    }

    synchronized int commentCount(String to, int id) {
        int n = 0;
        for (JsonObject c : comments.values()) {
            if (to.equals(str(c, "to")) && i(c, "to_id") == id) {
                n++;
            }
        }
        return n;
    }

    synchronized List<JsonObject> commentsOn(String to, int id, String sort) {
        List<JsonObject> list = comments.values().stream()
                .filter(c -> to.equals(str(c, "to")) && i(c, "to_id") == id)
                .collect(Collectors.toList());
        if ("hot".equalsIgnoreCase(sort)) {
            list.sort(Comparator.comparingInt((JsonObject c) -> -(i(c, "praise") * 2 + commentCount("comment", i(c, "id"))))
                    .thenComparing(c -> -i(c, "id")));
        } else if ("old".equalsIgnoreCase(sort) || "asc".equalsIgnoreCase(sort)) {
            list.sort(Comparator.comparingInt(c -> i(c, "id")));
        } else {
            list.sort(Comparator.comparingInt(c -> -i(c, "id")));
        }
        return list;
    }

    synchronized JsonObject commentJson(JsonObject c, JsonObject viewer, boolean withReplies) {
        int id = i(c, "id");
        JsonObject o = obj("id", id, "text", str(c, "text"), "time", i(c, "time"), "dev", str(c, "dev"),
                "praisenum", i(c, "praise"), "dissnum", i(c, "diss"), "commentnum", commentCount("comment", id),
                "sharenum", i(c, "share"), "viewnum", i(c, "view"), "total_reply", commentCount("comment", id));
        JsonObject author = user(i(c, "suid"));
        o.add("user", author == null ? simpleUser(null, viewer) : userJson(author, viewer));
        JsonArray ms = new JsonArray();
        for (Integer mid : ints(arr(c, "media"))) {
            JsonObject m = media.get(mid);
            if (m != null) {
                ms.add(mediaJson(m, viewer, false));
            }
        }
        o.add("media", ms);
        String to = str(c, "to");
        int toId = i(c, "to_id");
        JsonObject target = obj("to_" + to + "_id", String.valueOf(toId));
        JsonObject targetOwner = null;
        if ("post".equals(to) && posts.containsKey(toId)) {
            target.addProperty("text", str(posts.get(toId), "text"));
            targetOwner = user(i(posts.get(toId), "suid"));
        } else if (("pic".equals(to) || "video".equals(to)) && media.containsKey(toId)) {
            target.add("media", mediaJson(media.get(toId), viewer, false));
            targetOwner = user(i(media.get(toId), "suid"));
        } else if ("comment".equals(to) && comments.containsKey(toId)) {
            JsonObject parent = comments.get(toId);
            target.addProperty("text", str(parent, "text"));
            targetOwner = user(i(parent, "suid"));
        }
        if (targetOwner != null) {
            target.add("user", simpleUser(targetOwner, viewer));
        }
        o.add("to_" + to, target);
        int replyTo = i(c, "replyee");
        if (replyTo > 0 && comments.containsKey(replyTo)) {
            JsonObject re = comments.get(replyTo);
            JsonObject ru = user(i(re, "suid"));
            o.add("replyee", obj("cmtid", replyTo, "suid", i(re, "suid"), "name", ru == null ? "" : str(ru, "name")));
        }
        if (withReplies) {
            // reply previews (CommentPreviewData): media as ids only
            JsonArray replies = new JsonArray();
            for (JsonObject r : commentsOn("comment", id, "old")) {
                if (replies.size() < 3) {
                    JsonObject ru = user(i(r, "suid"));
                    JsonObject pr = obj("dataid", i(r, "id"), "text", str(r, "text"), "time", i(r, "time"),
                            "name", ru == null ? "" : str(ru, "name"));
                    pr.add("user", ru == null ? simpleUser(null, viewer) : userJson(ru, viewer));
                    pr.add("media", arr(r, "media"));
                    replies.add(pr);
                }
            }
            o.add("reply", replies);
        }
        return o;
    }

    /** A like, dislike or their cancel, counted once per user (or device) and item. */
    synchronized boolean vote(String voter, String kind, int id, String action, JsonObject item) {
        String key = voter + ":" + kind + ":" + id;
        String before = votes.get(key);
        boolean like = action.endsWith("like") && !action.endsWith("dislike") || "up".equals(action);
        boolean cancel = action.startsWith("cancel");
        String field = like ? "praise" : "diss";
        String value = like ? "like" : "dislike";
        if (cancel) {
            if (value.equals(before)) {
                votes.remove(key);
                if (item != null) {
                    inc(item, field, -1);
                }
                return true;
            }
            return false;
        }
        if (value.equals(before)) {
            return false;
        }
        if (before != null && item != null) {
            inc(item, before.equals("like") ? "praise" : "diss", -1);
        }
        votes.put(key, value);
        if (item != null) {
            inc(item, field, 1);
        }
        return true;
    }

    /** The item a kind and id point at (pic/video/post/comment/album). */
    synchronized JsonObject item(String kind, int id) {
        switch (kind) {
            case "pic":
            case "picid":
            case "video":
            case "vid":
            case "videoid":
            case "gif":
            case "vpid":
                return media.get(id);
            case "post":
            case "postid":
                return posts.get(id);
            case "comment":
            case "cmtid":
            case "commentid":
                return comments.get(id);
            case "album":
            case "albumid":
                return albums.get(id);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- messages, coins, tasks

    synchronized void addMessage(int suid, JsonObject msg) {
        List<JsonObject> list = messages.computeIfAbsent(suid, k -> new ArrayList<>());
        msg.addProperty("id", newId());
        if (!msg.has("time")) {
            msg.addProperty("time", now());
        }
        msg.addProperty("date", date(i(msg, "time")));
        msg.addProperty("new", true);
        list.add(0, msg);
    }

    /** Tells the owner of an item that someone acted on it (comment, like, follow, share). */
    synchronized void notifyOwner(int ownerSuid, JsonObject actor, String act, String type, JsonObject res) {
        if (ownerSuid <= 0 || actor == null || ownerSuid == i(actor, "suid") || !users.containsKey(ownerSuid)) {
            return;
        }
        // cate 0: the interaction messages the app asks for (usermsg cate=0, direct naming the act's list)
        JsonObject m = obj("cate", 0, "act", act, "type", type,
                "from_suid", i(actor, "suid"), "text", "");
        if (res != null) {
            m.add("res", res);
        }
        addMessage(ownerSuid, m);
    }

    synchronized int coins(JsonObject u) {
        return i(u, "ddcoin");
    }

    /** Adds (or with a negative amount takes) coins and keeps a coin record: type 1 got, 0 spent; coin the amount. */
    synchronized void addCoins(JsonObject u, int amount, String name, int type) {
        inc(u, "ddcoin", amount);
        int suid = i(u, "suid");
        JsonObject rec = obj("id", newId(), "name", name, "coin", String.valueOf(Math.abs(amount)), "type", amount >= 0 ? 1 : 0,
                "income_type", amount >= 0 ? 1 : 2, "balance", String.valueOf(i(u, "ddcoin")), "time", now(),
                "icon", mediaUrl("coin", type, 48, 48), "detail_icon", mediaUrl("coin", type, 96, 96), "state", 1);
        coinRecords.computeIfAbsent(suid, k -> new ArrayList<>()).add(0, rec);
    }

    synchronized int taskExpToday(int suid) {
        int exp = 0;
        for (JsonElement e : arr(seed, "tasks")) {
            JsonObject t = e.getAsJsonObject();
            exp += taskCounts.getOrDefault(suid + ":" + i(t, "tag_action") + ":" + today(), 0) * i(t, "exp");
        }
        return exp;
    }

    synchronized JsonObject task(int action) {
        for (JsonElement e : arr(seed, "tasks")) {
            if (i(e.getAsJsonObject(), "tag_action") == action) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Counts one run of the task behind a tag action and pays its experience and coins while the
     * day's limit is not reached. Returns the LogTaskData form; null without a signed-in user.
     */
    synchronized JsonObject doTask(JsonObject u, int action) {
        if (u == null) {
            return null;
        }
        JsonObject t = task(action);
        String key = i(u, "suid") + ":" + action + ":" + today();
        int done = taskCounts.getOrDefault(key, 0);
        int max = t == null ? 0 : Math.max(1, i(t, "max_time"));
        int exp = 0;
        int coin = 0;
        if (t != null && done < max) {
            exp = i(t, "exp");
            coin = i(t, "coin");
        }
        taskCounts.put(key, done + 1);
        int before = i(levelInfo(u), "level");
        inc(u, "exp", exp);
        if (coin > 0) {
            addCoins(u, coin, t == null ? "task" : str(t, "name"), action);
        }
        JsonObject lv = levelInfo(u);
        JsonObject o = obj("exp", exp, "do_time", Math.min(done + 1, Math.max(max, 1)), "max_time", max,
                "level_up", i(lv, "level") > before, "new_level", i(lv, "level"), "new_level_icon", str(lv, "lv_icon"),
                "up_bg_image", str(lv, "bg_image"));
        o.add("coin", obj("ddcoin", String.valueOf(coins(u)), "inc_coin", coin > 0 ? String.valueOf(coin) : ""));
        return o;
    }

    // ---------------------------------------------------------------- orders

    synchronized JsonObject newOrder(JsonObject u, String kind, JsonObject fields) {
        String id = kind + "_" + newId();
        JsonObject o = fields.deepCopy();
        o.addProperty("order_id", id);
        o.addProperty("suid", i(u, "suid"));
        o.addProperty("kind", kind);
        o.addProperty("status", 1);  // 1 = waiting for payment
        o.addProperty("time", now());
        orders.put(id, o);
        return o;
    }

    /** Test hook (StubServer.markOrderPaid): applies what paying the order buys. */
    synchronized boolean markOrderPaid(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null || i(o, "status") == 0) {
            return false;
        }
        o.addProperty("status", 0);
        JsonObject u = user(i(o, "suid"));
        if (u == null) {
            return true;
        }
        if ("vip".equals(str(o, "kind"))) {
            long base = Math.max(now(), i(u, "vip_end"));
            u.addProperty("vip_end", base + 86400L * Math.max(1, i(o, "days")));
        } else if ("coin".equals(str(o, "kind"))) {
            addCoins(u, i(o, "coin"), "充值", 1);
            o.addProperty("inc_coin", String.valueOf(i(o, "coin")));
        }
        return true;
    }

    synchronized List<JsonObject> cloud(int suid, String listName) {
        LinkedHashSet<Integer> ids = clouds.computeIfAbsent(suid, k -> new HashMap<>())
                .computeIfAbsent(listName, k -> new LinkedHashSet<>());
        List<JsonObject> out = new ArrayList<>();
        for (Integer id : ids) {
            out.add(obj("id", id));
        }
        return out;
    }
}
