/*
 * Stand-in server, content actions: the start config, media lists (XML and JSON forms),
 * categories, search, topics, originals, details and collections by id. See StubServer.
 */
package com.soldaren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.soldaren.stubserver.StubStore.arr;
import static com.soldaren.stubserver.StubStore.b;
import static com.soldaren.stubserver.StubStore.i;
import static com.soldaren.stubserver.StubStore.obj;
import static com.soldaren.stubserver.StubStore.str;

class ContentActions extends StubServer.Family {
    static final int ALBUM_ID_START = 800000000;
    static final int ALBUM_ID_END = 899999999;
    static final int LID_AUTO_CHANGE = 999999997;
    static final int LID_GIF = 105;
    static final int LID_AE_TEMP = 111;
    static final int LID_ORIGINAL = 90001;

    ContentActions(StubStore s) {
        super(s);
    }

    @Override
    StubServer.Reply handle(String type, StubServer.Req r) {
        switch (type) {
            case "getconfig":
                return config(r);
            case "getlist":
            case "getlistv2":
                return list(type, r);
            case "getcate":
                return categoriesXml();
            case "getcatev2":
                return categoryClasses();
            case "get_class_label":
                return categoryLabels(r);
            case "get_class_list":
                return categoryList(r);
            case "addclasslabel":
            case "removefromclasslabel":
            case "addrestoclasslabel":
                return editCategory(type, r);
            case "gethotkeyword":
                return hotKeywords();
            case "search":
                return searchXml(r);
            case "searchv2":
                return searchV2(r);
            case "search_suggest":
                return suggest(r);
            case "get_topic_list":
                return topic(r);
            case "all_topic_lists":
                return allTopics(r);
            case "add_topic_data":
            case "remove_topic_data":
            case "update_tl":
                return editTopic(type, r);
            case "res_detail":
                return detail(r);
            case "org_res_detail":
                return detailList(r);
            case "get_medias":
                return medias(r);
            case "recommend_user":
                return recommendUsers(r);
            case "get_unlock_orgids":
                return StubServer.Reply.data(StubStore.el(unlocked(r.me)));
            case "get_original_url":
                return originalUrl(r);
            case "original_order":
                return originalUnlock(r);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- config

    /**
     * getconfig: the config element ServerConfig reads (item elements with a name and settings as
     * attributes), inside a list element, from the seed's "config" and "tabs" with this server's
     * address filled in for every host and url.
     */
    private StubServer.Reply config(StubServer.Req r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list><config>");
        for (JsonElement e : arr(s.seed, "config")) {
            sb.append("\n<item");
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                sb.append(' ').append(en.getKey()).append("=\"").append(StubStore.xmlAttr(fill(en.getValue().getAsString()))).append('"');
            }
            sb.append("/>");
        }
        JsonObject tabs = s.seed.getAsJsonObject("tabs");
        if (tabs != null) {
            for (Map.Entry<String, JsonElement> en : tabs.entrySet()) {
                sb.append("\n<item name=\"").append(en.getKey()).append("\" value=\"")
                        .append(StubStore.xmlAttr(fill(en.getValue().toString()))).append("\"/>");
            }
        }
        sb.append("\n<item name=\"default_keyword\" value=\"").append(StubStore.xmlAttr(topKeywords(1).stream().findFirst().orElse(""))).append("\"/>");
        sb.append("\n</config></list>\n");
        return StubServer.Reply.xml(sb.toString());
    }

    private String fill(String v) {
        return v.replace("${host}", s.host());
    }

    // ---------------------------------------------------------------- lists

    private StubServer.Reply list(String type, StubServer.Req r) {
        int listId = r.pi("listid", 0);
        int pg = r.pi("pg", 0);
        int pc = r.pi("pc", 20);
        boolean v2 = "getlistv2".equals(type);
        if (v2 && r.has("res")) {
            return origin(r, listId, pg);
        }
        if (v2 && !r.has("spvideo") && (r.has("last_id") || r.has("rt"))) {
            return postList(r, listId, pg, pc);
        }
        if (v2 && !r.has("spvideo")) {
            return contribution(r, pg, pc);
        }
        if (listId == LID_AE_TEMP) {
            return aeTemplates(r, pg, pc);
        }
        if (r.has("cate") && !r.has("spvideo")) {
            return stickers(r, listId, pg, pc);
        }
        String sort = r.q("st");
        if (sort.isEmpty() || "no".equals(sort)) {
            sort = r.q("label");
        }
        List<String> items = new ArrayList<>();
        boolean more;
        if (listId == 50000 || listId == 50001) {
            List<JsonObject> albums = StubStore.sorted(s.albums.values(), listId == 50000 ? "hot" : "new");
            StubStore.Page<JsonObject> page = StubStore.page(albums, pg, pc);
            for (JsonObject a : page.items) {
                items.add(s.albumXml(a, r.me));
            }
            more = page.hasMore;
        } else {
            List<JsonObject> found = listMedia(listId, r, sort);
            StubStore.Page<JsonObject> page = StubStore.page(found, pg, pc);
            for (JsonObject m : page.items) {
                items.add(s.mediaXml(m, r.me));
            }
            more = page.hasMore;
        }
        return StubServer.Reply.xml(StubStore.xmlList(items, more));
    }

    /** What a list id holds, sorted; an id with nothing behind it gives an empty list. */
    private List<JsonObject> listMedia(int listId, StubServer.Req r, String sort) {
        String rt = r.q("rt");
        switch (listId) {
            case 20000:
            case 20001:
                return StubStore.sorted(s.mediaWhere(m -> "pic".equals(str(m, "kind"))), listId == 20000 ? "hot" : "new");
            case 30000:
            case 30001:
            case 106:
            case 109:
            case 110:
                return StubStore.sorted(s.mediaWhere(StubStore::isVideo), listId == 30000 || listId == 109 ? "hot" : "new");
            case LID_GIF:
                return StubStore.sorted(s.mediaWhere(m -> "gif".equals(str(m, "kind"))), sort.isEmpty() ? "hot" : sort);
            case LID_AUTO_CHANGE:
                return byIds(ids(r.q("srclist")));
            default:
                break;
        }
        if (listId >= ALBUM_ID_START && listId <= ALBUM_ID_END) {
            JsonObject a = s.albums.get(listId - ALBUM_ID_START); // an album's pictures: 800000000 + its id
            if (a != null) {
                StubStore.inc(a, "view", 1);
                return byIds(StubStore.ints(arr(a, "media")));
            }
            return new ArrayList<>();
        }
        JsonObject cat = category(listId);
        if (cat != null) {
            return StubStore.sorted(s.mediaWhere(m -> i(m, "category") == listId && kindMatches(m, rt)), sort.isEmpty() ? "hot" : sort);
        }
        JsonObject topic = s.topics.get(listId);
        if (topic != null) {
            return byIds(StubStore.ints(arr(topic, "media")));
        }
        return new ArrayList<>();
    }

    private static boolean kindMatches(JsonObject m, String rt) {
        if ("video".equals(rt)) {
            return StubStore.isVideo(m);
        }
        if ("image".equals(rt)) {
            return !StubStore.isVideo(m);
        }
        return true;
    }

    List<JsonObject> byIds(List<Integer> ids) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (s) {
            for (Integer id : ids) {
                JsonObject m = s.media.get(id);
                if (m != null) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String p : csv.split(",")) {
            try {
                out.add(Integer.parseInt(p.trim()));
            } catch (Exception ignored) {
                // skip
            }
        }
        return out;
    }

    /** getPostList: {"hasmore", "post"} for a community list id (hot/new), or a circle's posts. */
    private StubServer.Reply postList(StubServer.Req r, int listId, int pg, int pc) {
        int lastId = r.pi("last_id", -1);
        List<JsonObject> all;
        synchronized (s) {
            String sort = listId % 2 == 0 ? "hot" : "new";
            all = StubStore.sorted(s.posts.values(), sort);
            if (listId == 999999971 && r.me != null) {
                Set<Integer> f = s.follows.getOrDefault(i(r.me, "suid"), new LinkedHashSet<>());
                all = all.stream().filter(p -> f.contains(i(p, "suid"))).collect(Collectors.toList());
            }
        }
        StubStore.Page<JsonObject> page = lastId > 0 ? StubStore.after(all, lastId, pc) : StubStore.page(all, pg, pc);
        JsonArray list = new JsonArray();
        for (JsonObject p : page.items) {
            list.add(s.postJson(p, r.me));
        }
        JsonObject o = obj("hasmore", page.hasMore, "num", list.size());
        o.add("post", list);
        return StubServer.Reply.json(o);
    }

    /** getUserContributionList: users ranked by what they contributed (a JSON array). */
    private StubServer.Reply contribution(StubServer.Req r, int pg, int pc) {
        List<JsonObject> ranked;
        synchronized (s) {
            ranked = new ArrayList<>(s.users.values());
            Map<Integer, Integer> score = new HashMap<>();
            for (JsonObject u : ranked) {
                int suid = i(u, "suid");
                int sc = 0;
                for (JsonObject p : s.posts.values()) {
                    if (i(p, "suid") == suid) {
                        sc += 10 + i(p, "praise");
                    }
                }
                for (JsonObject m : s.media.values()) {
                    if (i(m, "suid") == suid) {
                        sc += 5 + i(m, "praise");
                    }
                }
                score.put(suid, sc);
            }
            ranked.sort((a, b) -> score.get(i(b, "suid")) - score.get(i(a, "suid")));
            JsonArray out = new JsonArray();
            for (JsonObject u : StubStore.page(ranked, pg, pc).items) {
                JsonObject o = obj("suid", i(u, "suid"), "uname", str(u, "name"), "pic", s.avatar(u),
                        "head_pendant", str(u, "head_pendant"), "score", score.get(i(u, "suid")));
                o.add("lv_info", s.levelInfo(u));
                o.add("vip_info", s.vipInfo(u));
                out.add(o);
            }
            return StubServer.Reply.json(out);
        }
    }

    /** AE video templates: {"hasmore","baseurl","list":[...]} from the seed. */
    private StubServer.Reply aeTemplates(StubServer.Req r, int pg, int pc) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(s.seed, "aetemps")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            int id = i(t, "id");
            t.addProperty("preview_pic", s.mediaUrl("aetemp", id, 180, 320));
            t.addProperty("preview_video_url", s.mediaUrl("video", id, 360, 640));
            t.addProperty("url", "http://" + s.host() + "/media/aetemp/" + id + ".zip");
            all.add(t);
        }
        StubStore.Page<JsonObject> page = StubStore.page(all, pg, pc);
        JsonObject o = obj("hasmore", page.hasMore, "baseurl", "", "num", page.items.size());
        o.add("list", StubStore.el(page.items));
        return StubServer.Reply.json(o);
    }

    private StubServer.Reply stickers(StubServer.Req r, int listId, int pg, int pc) {
        int cate = r.pi("cate", 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(s.seed, "stickers")) {
            JsonObject t = e.getAsJsonObject();
            if (cate <= 0 || i(t, "cate") == cate) {
                JsonObject o = t.deepCopy();
                o.addProperty("cover_url", s.mediaUrl("sticker", i(t, "id"), 96, 96));
                o.addProperty("url", s.mediaUrl("sticker", i(t, "id"), 256, 256));
                all.add(o);
            }
        }
        StubStore.Page<JsonObject> page = StubStore.page(all, pg, pc);
        JsonObject o = obj("hasmore", page.hasMore, "baseurl", "", "num", page.items.size());
        o.add("li", StubStore.el(page.items));
        return StubServer.Reply.json(o);
    }

    /** Originals: data.pic / data.video / data.author, each {"<key>":[...],"hasmore"}. */
    private StubServer.Reply origin(StubServer.Req r, int listId, int pg) {
        String res = r.q("res");
        JsonObject data = new JsonObject();
        int pc = 20;
        List<JsonObject> pics = StubStore.sorted(s.mediaWhere(m -> b(m, "original") && !StubStore.isVideo(m)), "new");
        List<JsonObject> videos = StubStore.sorted(s.mediaWhere(m -> b(m, "original") && StubStore.isVideo(m)), "new");
        if ("pic".equals(res) || "all".equals(res)) {
            data.add("pic", section("pic", pics, pg, pc, r.me));
        }
        if ("video".equals(res) || "all".equals(res)) {
            data.add("video", section("video", videos, pg, pc, r.me));
        }
        if ("all".equals(res)) {
            // the combined page (OriginComplexParse) reads flat arrays
            data.add("pics", arr(data.getAsJsonObject("pic"), "pic"));
            data.add("videos", arr(data.getAsJsonObject("video"), "video"));
        }
        if ("author".equals(res) || "all".equals(res)) {
            List<JsonObject> authors;
            synchronized (s) {
                authors = s.users.values().stream().filter(u -> i(u, "origin_author") == 1).collect(Collectors.toList());
            }
            StubStore.Page<JsonObject> page = StubStore.page(authors, pg, pc);
            JsonArray a = new JsonArray();
            for (JsonObject u : page.items) {
                a.add(s.attentionUser(u, r.me));
            }
            JsonObject sec = obj("hasmore", page.hasMore);
            sec.add("author", a);
            data.add("author", sec);
            if ("all".equals(res)) {
                JsonArray full = new JsonArray();
                page.items.forEach(u -> full.add(s.userJson(u, r.me)));
                data.add("authors", full);
            }
        }
        return StubServer.Reply.data(data);
    }

    private JsonObject section(String key, List<JsonObject> items, int pg, int pc, JsonObject viewer) {
        StubStore.Page<JsonObject> page = StubStore.page(items, pg, pc);
        JsonArray a = new JsonArray();
        for (JsonObject m : page.items) {
            a.add(s.mediaJson(m, viewer));
        }
        JsonObject o = obj("hasmore", page.hasMore);
        o.add(key, a);
        o.add("res", a);
        o.add("hit", a);
        return o;
    }

    // ---------------------------------------------------------------- categories

    JsonObject category(int id) {
        for (JsonElement e : arr(s.seed, "categories")) {
            if (i(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private StubServer.Reply categoriesXml() {
        List<String> items = new ArrayList<>();
        long weekAgo = StubStore.now() - 7 * 86400;
        for (JsonElement e : arr(s.seed, "categories")) {
            JsonObject c = e.getAsJsonObject();
            int id = i(c, "id");
            List<JsonObject> in = StubStore.sorted(s.mediaWhere(m -> i(m, "category") == id), "new");
            String thumb = in.isEmpty() ? s.mediaUrl("category", id, 180, 180) : s.thumbUrl(in.get(0));
            long fresh = in.stream().filter(m -> i(m, "time") > weekAgo).count();
            items.add("<category id=\"" + id + "\" name=\"" + StubStore.xmlAttr(str(c, "name")) + "\" thumb=\""
                    + StubStore.xmlAttr(thumb) + "\" update_num=\"" + fresh + "\"/>");
        }
        return StubServer.Reply.xml(StubStore.xmlList(items, false));
    }

    private StubServer.Reply categoryClasses() {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(s.seed, "categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = obj("id", i(c, "id"), "name", str(c, "name"), "kind", str(c, "kind"),
                    "icon", s.mediaUrl("category", i(c, "id"), 96, 96));
            o.add("labels", labelsOf(i(c, "id")));
            out.add(o);
        }
        return StubServer.Reply.data(out);
    }

    private JsonArray labelsOf(int classId) {
        JsonArray out = new JsonArray();
        // a class id that is no category (the search page's 分类榜 asks 9999) gets every class's labels
        boolean all = category(classId) == null;
        for (JsonElement e : arr(s.seed, "labels")) {
            JsonObject l = e.getAsJsonObject();
            int cls = i(l, "classid");
            if (!all && cls != classId) {
                continue;
            }
            String name = str(l, "name");
            List<JsonObject> in = s.mediaWhere(m -> i(m, "category") == cls && StubStore.tags(m).contains(name));
            out.add(obj("id", i(l, "id"), "name", name, "pic", in.isEmpty() ? s.mediaUrl("label", i(l, "id"), 180, 180) : s.thumbUrl(in.get(0)),
                    "video_count", in.stream().filter(StubStore::isVideo).count(),
                    "pic_count", in.stream().filter(m -> !StubStore.isVideo(m)).count()));
        }
        return out;
    }

    private StubServer.Reply categoryLabels(StubServer.Req r) {
        return StubServer.Reply.data(labelsOf(r.pi("classid", 0)));
    }

    /** get_class_list: data.<res> = {"res":[media],"hasmore"} for a class and one of its labels. */
    private StubServer.Reply categoryList(StubServer.Req r) {
        int classId = r.pi("classid", 0);
        int labelId = r.pi("labelid", 0);
        String res = r.q("res");
        String label = "";
        int labelClass = classId;
        for (JsonElement e : arr(s.seed, "labels")) {
            if (i(e.getAsJsonObject(), "id") == labelId) {
                label = str(e.getAsJsonObject(), "name");
                labelClass = i(e.getAsJsonObject(), "classid");
            }
        }
        String lbl = label;
        // a class id that is no category (the search page's 分类榜) lists the label's own class
        int cls = category(classId) == null ? labelClass : classId;
        boolean video = "video".equals(res);
        List<JsonObject> found = StubStore.sorted(s.mediaWhere(m -> i(m, "category") == cls
                && StubStore.isVideo(m) == video && (lbl.isEmpty() || StubStore.tags(m).contains(lbl))),
                "new".equals(r.q("sort")) ? "new" : "hot");
        // the list pages start at 1
        int pg = Math.max(0, r.pi("pg", 1) - 1);
        JsonObject data = new JsonObject();
        if ("album".equals(res)) {
            // the albums that hold such pictures, in AlbumData's form
            List<JsonObject> albums = new ArrayList<>();
            for (JsonObject a : StubStore.sorted(s.albums.values(), "new".equals(r.q("sort")) ? "new" : "hot")) {
                if (byIds(StubStore.ints(arr(a, "media"))).stream().anyMatch(found::contains)) {
                    albums.add(a);
                }
            }
            StubStore.Page<JsonObject> page = StubStore.page(albums, pg, 20);
            JsonArray out = new JsonArray();
            page.items.forEach(a -> out.add(s.albumJson(a)));
            JsonObject o = obj("hasmore", page.hasMore);
            o.add("res", out);
            data.add(res, o);
            return StubServer.Reply.data(data);
        }
        if ("topic".equals(res)) {
            // the topics that hold such pictures, in TopicCollData's form (dataid: the id a tap opens)
            List<JsonObject> topics = new ArrayList<>();
            synchronized (s) {
                for (JsonObject t : StubStore.sorted(s.topics.values(), "new".equals(r.q("sort")) ? "new" : "hot")) {
                    if (byIds(StubStore.ints(arr(t, "media"))).stream().anyMatch(found::contains)) {
                        topics.add(t);
                    }
                }
            }
            StubStore.Page<JsonObject> page = StubStore.page(topics, pg, 20);
            JsonArray out = new JsonArray();
            for (JsonObject t : page.items) {
                JsonObject o = topicColl(t);
                o.addProperty("dataid", i(t, "id"));
                out.add(o);
            }
            JsonObject o = obj("hasmore", page.hasMore);
            o.add("res", out);
            data.add(res, o);
            return StubServer.Reply.data(data);
        }
        data.add(res, section("res", found, pg, 20, r.me));
        return StubServer.Reply.data(data);
    }

    /** Admin edits of category labels; changes the seed labels and the media tags in memory. */
    private StubServer.Reply editCategory(String type, StubServer.Req r) {
        if (r.me == null || i(r.me, "admin") != 1) {
            return StubServer.Reply.err(-2, "NO administrator!");
        }
        int classId = r.pi("classid", 0);
        String label = r.p("label");
        synchronized (s) {
            if ("addclasslabel".equals(type)) {
                arr(s.seed, "labels").add(obj("id", s.newId(), "classid", classId, "name", label));
            } else if ("removefromclasslabel".equals(type)) {
                JsonObject m = s.media.get(r.pi("id", 0));
                if (m != null) {
                    JsonArray tags = new JsonArray();
                    for (String t : StubStore.tags(m)) {
                        if (!t.equals(label)) {
                            tags.add(t);
                        }
                    }
                    m.add("tags", tags);
                }
            } else {
                List<Integer> ids = StubStore.ints(arr(r.body, "picids"));
                ids.addAll(StubStore.ints(arr(r.body, "videoids")));
                for (Integer id : ids) {
                    JsonObject m = s.media.get(id);
                    if (m != null && !StubStore.tags(m).contains(label)) {
                        arr(m, "tags").add(label);
                        if (!m.has("tags")) {
                            JsonArray t = new JsonArray();
                            t.add(label);
                            m.add("tags", t);
                        }
                    }
                }
            }
        }
        return StubServer.Reply.ok("");
    }

    // ---------------------------------------------------------------- search

    private List<String> topKeywords(int n) {
        List<String> out = new ArrayList<>();
        synchronized (s.searched) {
            s.searched.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(n)
                    .forEach(en -> out.add(en.getKey()));
        }
        for (JsonElement e : arr(s.seed, "hot_keywords")) {
            if (out.size() < n && !out.contains(e.getAsString())) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private StubServer.Reply hotKeywords() {
        List<String> items = new ArrayList<>();
        for (String k : topKeywords(12)) {
            items.add("<key txt=\"" + StubStore.xmlAttr(k) + "\"/>");
        }
        return StubServer.Reply.xml(StubStore.xmlList(items, false));
    }

    private void countSearch(String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        synchronized (s.searched) {
            s.searched.merge(keyword, 1, Integer::sum);
        }
    }

    private boolean matches(JsonObject m, String keyword) {
        if (keyword.isEmpty()) {
            return false;
        }
        if (str(m, "name").contains(keyword)) {
            return true;
        }
        for (String t : StubStore.tags(m)) {
            if (t.contains(keyword) || keyword.contains(t)) {
                return true;
            }
        }
        JsonObject c = category(i(m, "category"));
        return c != null && str(c, "name").contains(keyword);
    }

    private StubServer.Reply searchXml(StubServer.Req r) {
        String keyword = r.q("keyword").trim();
        countSearch(keyword);
        String res = r.q("res").toLowerCase();
        List<JsonObject> found = StubStore.sorted(s.mediaWhere(m -> matches(m, keyword)
                && ("video".equals(res) ? StubStore.isVideo(m) : "pic".equals(res) ? !StubStore.isVideo(m) : true)), "hot");
        StubStore.Page<JsonObject> page = StubStore.page(found, r.pi("pg", 0), r.pi("pc", 20));
        List<String> items = new ArrayList<>();
        for (JsonObject m : page.items) {
            items.add(s.mediaXml(m, r.me));
        }
        return StubServer.Reply.xml(StubStore.xmlList(items, page.hasMore));
    }

    /** searchv2: data.hit + data.hasmore for one kind; "all" adds a section per kind. */
    private StubServer.Reply searchV2(StubServer.Req r) {
        String keyword = r.q("keyword").trim();
        countSearch(keyword);
        String res = r.q("res");
        int pg = r.pi("pg", 0);
        int pc = 20;
        JsonObject data;
        switch (res) {
            case "video":
            case "pic":
            case "image":
                data = section("hit", StubStore.sorted(s.mediaWhere(m -> matches(m, keyword)
                        && StubStore.isVideo(m) == "video".equals(res)), "hot"), pg, pc, r.me);
                break;
            case "post":
                data = hits(postsMatching(keyword), pg, pc, p -> s.postJson(p, r.me));
                break;
            case "user":
                data = hits(usersMatching(keyword), pg, pc, u -> s.attentionUser(u, r.me));
                break;
            default: {
                // "all": a few of each kind (SearchComplexParse), plus every match as hit
                data = section("hit", StubStore.sorted(s.mediaWhere(m -> matches(m, keyword)), "hot"), pg, pc, r.me);
                data.add("pics", arr(section("hit", StubStore.sorted(s.mediaWhere(m -> matches(m, keyword) && !StubStore.isVideo(m)), "hot"), 0, 6, r.me), "hit"));
                data.add("videos", arr(section("hit", StubStore.sorted(s.mediaWhere(m -> matches(m, keyword) && StubStore.isVideo(m)), "hot"), 0, 6, r.me), "hit"));
                JsonObject posts = hits(postsMatching(keyword), 0, 3, p -> s.postJson(p, r.me));
                data.add("posts", arr(posts, "hit"));
                data.addProperty("posts_hasmore", b(posts, "hasmore"));
                data.add("authors", arr(hits(usersMatching(keyword), 0, 3, u -> s.attentionUser(u, r.me)), "hit"));
                List<JsonObject> cs;
                synchronized (s) {
                    cs = s.circles.values().stream().filter(c -> str(c, "name").contains(keyword)).collect(Collectors.toList());
                }
                data.add("circles", arr(hits(cs, 0, 3, c -> SocialActions.circleJson(s, c, r.me)), "hit"));
                List<JsonObject> ts;
                synchronized (s) {
                    ts = s.topics.values().stream().filter(t -> str(t, "name").contains(keyword)).collect(Collectors.toList());
                }
                data.add("topics", arr(hits(ts, 0, 3, this::topicColl), "hit"));
                break;
            }
        }
        return StubServer.Reply.data(data);
    }

    private JsonObject hits(List<JsonObject> items, int pg, int pc, java.util.function.Function<JsonObject, JsonObject> f) {
        StubStore.Page<JsonObject> page = StubStore.page(items, pg, pc);
        JsonArray a = new JsonArray();
        for (JsonObject o : page.items) {
            a.add(f.apply(o));
        }
        JsonObject o = obj("hasmore", page.hasMore);
        o.add("hit", a);
        return o;
    }

    private List<JsonObject> postsMatching(String keyword) {
        synchronized (s) {
            return StubStore.sorted(s.posts.values(), "hot").stream().filter(p -> !keyword.isEmpty()
                    && (str(p, "text").contains(keyword) || arr(p, "labels").toString().contains(keyword)))
                    .collect(Collectors.toList());
        }
    }

    private List<JsonObject> usersMatching(String keyword) {
        synchronized (s) {
            return s.users.values().stream().filter(u -> !keyword.isEmpty()
                    && (str(u, "name").contains(keyword) || String.valueOf(i(u, "suid")).equals(keyword)))
                    .collect(Collectors.toList());
        }
    }

    /** search_suggest: names and tags that start with (or contain) the typed text. */
    private StubServer.Reply suggest(StubServer.Req r) {
        String input = r.q("input").trim();
        Set<String> out = new LinkedHashSet<>();
        if (!input.isEmpty()) {
            for (String k : topKeywords(50)) {
                if (k.contains(input)) {
                    out.add(k);
                }
            }
            for (JsonObject m : s.mediaWhere(m -> true)) {
                for (String t : StubStore.tags(m)) {
                    if (t.contains(input)) {
                        out.add(t);
                    }
                }
            }
        }
        return StubServer.Reply.data(StubStore.el(new ArrayList<>(out)));
    }

    // ---------------------------------------------------------------- topics

    private JsonObject topicColl(JsonObject t) {
        return topicColl(s, t);
    }

    /** A topic in TopicCollData's form, its counts from the media it holds. */
    static JsonObject topicColl(StubStore s, JsonObject t) {
        List<JsonObject> in = new ArrayList<>();
        synchronized (s) {
            StubStore.ints(arr(t, "media")).stream().map(s.media::get).filter(m -> m != null).forEach(in::add);
        }
        return obj("id", i(t, "id"), "name", str(t, "name"), "header_pic", s.mediaUrl("topic", i(t, "id"), 360, 200),
                "page_header_pic", s.mediaUrl("topic", i(t, "id"), 720, 400), "pic_cnt", in.stream().filter(m -> !StubStore.isVideo(m)).count(),
                "video_cnt", in.stream().filter(StubStore::isVideo).count(), "viewcnt", i(t, "view"),
                "new_items", in.stream().filter(m -> i(m, "time") > StubStore.now() - 7 * 86400).count(),
                "update_date", str(t, "date"));
    }

    /** get_topic_list: one topic with its info, pictures, videos and the page asked by src. */
    private StubServer.Reply topic(StubServer.Req r) {
        JsonObject t = s.topics.get(r.pi("listid", 0));
        if (t == null) {
            return StubServer.Reply.err(-1, "专题不存在");
        }
        StubStore.inc(t, "view", 1);
        String sort = "new".equals(r.q("st")) ? "new" : "hot";
        List<JsonObject> in = StubStore.sorted(byIds(StubStore.ints(arr(t, "media"))), sort);
        List<JsonObject> pics = in.stream().filter(m -> !StubStore.isVideo(m)).collect(Collectors.toList());
        List<JsonObject> videos = in.stream().filter(StubStore::isVideo).collect(Collectors.toList());
        JsonObject info = topicColl(t);
        info.addProperty("desc", str(t, "intro"));
        info.addProperty("desp", str(t, "intro"));
        JsonObject data = new JsonObject();
        data.add("info", info);
        JsonArray cs = new JsonArray();
        for (Integer cid : StubStore.ints(arr(t, "circles"))) {
            JsonObject c = s.circles.get(cid);
            if (c != null) {
                cs.add(SocialActions.circleJson(s, c, r.me));
            }
        }
        data.add("circles_tags", cs);
        JsonArray pa = new JsonArray();
        pics.forEach(m -> pa.add(s.mediaJson(m, r.me)));
        JsonArray va = new JsonArray();
        videos.forEach(m -> va.add(s.mediaJson(m, r.me)));
        data.add("pics", pa);
        data.add("videos", va);
        data.add("shopitems", new JsonArray());
        String src = r.q("src");
        if (!src.isEmpty()) {
            List<JsonObject> part = src.contains("video") ? videos : src.contains("pic") ? pics : in;
            data.add(src, section("res", part, r.pi("pg", 0), 20, r.me));
        }
        // TopicListParse reads the topic under data, TopicDataParse from the top level
        JsonObject o = obj("err", 0, "prompt", "");
        for (Map.Entry<String, JsonElement> en : data.entrySet()) {
            o.add(en.getKey(), en.getValue());
        }
        o.add("data", data);
        return StubServer.Reply.json(o);
    }

    private StubServer.Reply allTopics(StubServer.Req r) {
        List<JsonObject> all;
        synchronized (s) {
            all = StubStore.sorted(s.topics.values(), "new");
        }
        StubStore.Page<JsonObject> page = StubStore.page(all, r.pi("pg", 0), r.pi("pc", 30));
        JsonArray a = new JsonArray();
        for (JsonObject t : page.items) {
            a.add(topicColl(t));
        }
        JsonObject o = obj("err", 0, "hasmore", page.hasMore);
        o.add("lists", a);
        return StubServer.Reply.json(o);
    }

    private StubServer.Reply editTopic(String type, StubServer.Req r) {
        int topicId = r.pi("update_tl".equals(type) ? "tlid" : "topicid", 0);
        JsonObject t = s.topics.get(topicId);
        if (t == null) {
            return StubServer.Reply.err(-1, "专题不存在");
        }
        if ("update_tl".equals(type)) {
            return StubServer.Reply.ok("");
        }
        int id = r.has("picid") ? r.pi("picid", 0) : r.has("videoid") ? r.pi("videoid", 0) : r.pi("postid", 0);
        synchronized (s) {
            JsonArray ids = arr(t, "media");
            JsonArray next = new JsonArray();
            for (Integer x : StubStore.ints(ids)) {
                if (x != id) {
                    next.add(x);
                }
            }
            if ("add_topic_data".equals(type)) {
                next.add(id);
            }
            t.add("media", next);
        }
        // read raw by the app, which shows the topic name followed by msg
        return StubServer.Reply.json(obj("err", 0, "prompt", "", "msg", "add_topic_data".equals(type) ? "添加成功" : "已移除"));
    }

    // ---------------------------------------------------------------- details

    private StubServer.Reply detail(StubServer.Req r) {
        if (r.has("picid") || r.has("videoid")) {
            JsonObject m = s.media.get(r.pi(r.has("picid") ? "picid" : "videoid", 0));
            if (m == null) {
                return StubServer.Reply.err(-1, "资源不存在");
            }
            StubStore.inc(m, "view", 1);
            return StubServer.Reply.ret(s.mediaJson(m, r.me));
        }
        if (r.has("postid")) {
            JsonObject p = s.posts.get(r.pi("postid", 0));
            if (p == null) {
                return StubServer.Reply.err(-1, "动态不存在");
            }
            StubStore.inc(p, "view", 1);
            return StubServer.Reply.ret(s.postJson(p, r.me));
        }
        JsonObject c = s.comments.get(r.pi("commentid", 0));
        if (c == null) {
            return StubServer.Reply.err(-1, "评论不存在");
        }
        return StubServer.Reply.ret(s.commentJson(c, r.me, true));
    }

    /** org_res_detail: the listed media as an XML list document (format=xml). */
    private StubServer.Reply detailList(StubServer.Req r) {
        List<Integer> ids = StubStore.ints(arr(r.body, "_data"));
        List<String> items = new ArrayList<>();
        for (JsonObject m : byIds(ids)) {
            items.add(s.mediaXml(m, r.me));
        }
        return StubServer.Reply.xml(StubStore.xmlList(items, false));
    }

    /** get_medias: the collected items by id; albums as an XML list text, the rest as JSON. */
    private StubServer.Reply medias(StubServer.Req r) {
        JsonObject o = obj("err", 0, "prompt", "", "hasmore", false);
        if (r.body.has("albumid")) {
            List<String> items = new ArrayList<>();
            synchronized (s) {
                for (Integer id : StubStore.ints(arr(r.body, "albumid"))) {
                    JsonObject a = s.albums.get(id);
                    if (a != null) {
                        items.add(s.albumXml(a, r.me));
                    }
                }
            }
            o.addProperty("data", StubStore.xmlList(items, false));
            return StubServer.Reply.json(o);
        }
        JsonArray out = new JsonArray();
        if (r.body.has("postid")) {
            for (Integer id : StubStore.ints(arr(r.body, "postid"))) {
                JsonObject p = s.posts.get(id);
                if (p != null) {
                    out.add(s.postJson(p, r.me));
                }
            }
        } else {
            List<Integer> ids = StubStore.ints(arr(r.body, r.body.has("vid") ? "vid" : "picid"));
            for (JsonObject m : byIds(ids)) {
                out.add(s.mediaJson(m, r.me));
            }
        }
        o.add("data", out);
        return StubServer.Reply.json(o);
    }

    private StubServer.Reply recommendUsers(StubServer.Req r) {
        List<JsonObject> all;
        synchronized (s) {
            all = new ArrayList<>(s.users.values());
        }
        all.sort((a, b) -> s.followerCount(i(b, "suid")) - s.followerCount(i(a, "suid")));
        JsonArray out = new JsonArray();
        for (JsonObject u : all) {
            if (r.me != null && i(u, "suid") == i(r.me, "suid")) {
                continue;
            }
            if (out.size() < 10) {
                out.add(s.attentionUser(u, r.me));
            }
        }
        return StubServer.Reply.data(out);
    }

    // ---------------------------------------------------------------- originals

    private List<Integer> unlocked(JsonObject u) {
        return u == null ? new ArrayList<>() : StubStore.ints(arr(u, "unlocked"));
    }

    private boolean canSeeOriginal(JsonObject u, JsonObject m) {
        if (u == null) {
            return false;
        }
        return i(m, "suid") == i(u, "suid") || unlocked(u).contains(i(m, "id")) || b(s.vipInfo(u), "is_vip");
    }

    private String originalUrl(JsonObject m) {
        return s.mediaUrl(StubStore.isVideo(m) ? "video" : "pic", i(m, "id"), Math.max(360, i(m, "w") / 2), Math.max(640, i(m, "h") / 2));
    }

    private StubServer.Reply originalUrl(StubServer.Req r) {
        JsonObject m = s.media.get(r.pi("res_id", 0));
        if (m == null) {
            return StubServer.Reply.err(-1, "资源不存在");
        }
        if (!b(m, "original") || canSeeOriginal(r.me, m)) {
            JsonObject o = obj("err", 0, "prompt", "", "ret", originalUrl(m),
                    "original_free_ad_times", r.me == null ? 0 : i(r.me, "original_free_ad_times"));
            return StubServer.Reply.json(o);
        }
        return StubServer.Reply.err(-3, "原创作品需要解锁");
    }

    /** original_order: unlocks an original after a rewarded ad or with a free-ad right. */
    private StubServer.Reply originalUnlock(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        JsonObject m = s.media.get(r.pi("res_id", 0));
        if (m == null) {
            return StubServer.Reply.err(-1, "资源不存在");
        }
        String how = str(r.body, "type");
        synchronized (s) {
            if ("free_ad_times".equals(how)) {
                if (i(r.me, "original_free_ad_times") <= 0) {
                    return StubServer.Reply.err(20055, "免广告次数不足");
                }
                StubStore.inc(r.me, "original_free_ad_times", -1);
            } else if (!"videoad".equals(how)) {
                return StubServer.Reply.err(-1, "不支持的解锁方式");
            }
            if (!unlocked(r.me).contains(i(m, "id"))) {
                JsonArray u = arr(r.me, "unlocked");
                u.add(i(m, "id"));
                r.me.add("unlocked", u);
            }
        }
        JsonObject o = obj("err", 0, "prompt", "解锁成功", "ret", originalUrl(m),
                "original_free_ad_times", i(r.me, "original_free_ad_times"));
        JsonObject task = s.doTask(r.me, "videoad".equals(how) ? 1016 : 1017);
        if (task != null) {
            o.add("do_task_result", task);
        }
        return StubServer.Reply.json(o);
    }
}
