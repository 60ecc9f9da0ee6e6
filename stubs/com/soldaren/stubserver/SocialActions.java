/*
 * Stand-in server, people actions: sign-in (a user per phone number, no real code check),
 * profiles, follows, messages, comments, posts and uploads, likes and shares, favourites (cloud
 * lists), circles and chat groups, and the IM account service (im.php). See StubServer.
 */
package com.soldaren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

class SocialActions extends StubServer.Family {
    SocialActions(StubStore s) {
        super(s);
    }

    @Override
    StubServer.Reply handle(String type, StubServer.Req r) {
        switch (type) {
            case "loginv2":
                return login(r);
            case "temp_login":
                return tempLogin(r);
            case "userinfo":
                return userInfo(r);
            case "set_user_profile_v2":
                return setProfile(r);
            case "close_account":
                return closeAccount(r);
            case "verify":
            case "request_verify_code":
            case "report_phone":
                return phone(type, r);
            case "personal_recommend_switch":
            case "set_push_switch":
                return switches(r);
            case "forbid":
            case "remove_forbid":
                return forbid(type, r);
            case "followee_ids":
            case "add_follow_v2":
            case "delete_follow_v2":
            case "followee_list":
            case "follower_list":
            case "get_mutual_follow_list":
                return follow(type, r);
            case "usermsg":
                return userMessages(r);
            case "get_sys_msg":
                return systemMessages(r);
            case "userpost":
            case "usercomment":
            case "getcomment":
            case "commentv2":
            case "deletecomment":
            case "deletepost":
            case "reportuploadv2":
            case "edit_name":
            case "add_album":
            case "agree_in_rank":
            case "reject_in_rank":
            case "rank_audit_finish":
                return community(type, r);
            case "up":
            case "diss":
            case "like":
            case "cancel_like":
            case "dislike":
            case "cancel_dislike":
            case "other":
                return vote(type, r);
            case "new_cloudadd":
            case "new_cloudremove":
            case "new_cloudclear":
            case "new_cloudget":
                return cloud(type, r);
            case "im_share":
                return imShare(r);
            default:
                if (type.startsWith("illegal") || type.startsWith("report_")) {
                    s.log(type, r.all());
                    return StubServer.Reply.ok("举报成功");
                }
                return circlesAndGroups(type, r);
        }
    }

    // ---------------------------------------------------------------- account

    /**
     * loginv2: phone sign-in answers the user of that phone number (a new one the first time);
     * the code check and OAuth are not rebuilt. A stored account signs in again with its token.
     */
    private StubServer.Reply login(StubServer.Req r) {
        String phone = str(r.body, "phone");
        JsonObject u;
        synchronized (s) {
            if (!str(r.body, "utoken").isEmpty()) {
                u = s.user(i(r.body, "suid"));
                if (u == null || !str(r.body, "utoken").equals(str(u, "utoken"))) {
                    return StubServer.Reply.err(367, "登录已失效，请重新登录");
                }
            } else {
                if (phone.isEmpty()) {
                    return StubServer.Reply.err(-1, "请输入手机号");
                }
                u = s.userByPhone(phone);
                if (u == null) {
                    u = s.newUser(phone, "", "", str(r.body, "ufrom"));
                }
                s.signIn(u);
            }
            String invite = str(r.body, "invite_code");
            if (!invite.isEmpty() && str(u, "invite_suid").isEmpty()) {
                u.addProperty("invite_suid", invite);
            }
            u.addProperty("uid", str(r.body, "uid"));
        }
        JsonObject o = obj("err", 0, "prompt", "登录成功");
        o.add("ret", s.userJson(u, u));
        return StubServer.Reply.json(o);
    }

    private StubServer.Reply tempLogin(StubServer.Req r) {
        JsonObject u = s.user(r.pi("suid", 0));
        if (u == null) {
            return StubServer.Reply.err(-1, "用户不存在");
        }
        synchronized (s) {
            if (str(u, "utoken").isEmpty()) {
                s.signIn(u);
            }
        }
        return StubServer.Reply.ret(s.userJson(u, u));
    }

    private StubServer.Reply userInfo(StubServer.Req r) {
        JsonObject u = s.user(r.pi("target_suid", 0));
        if (u == null && !r.q("target_token").isEmpty()) {
            synchronized (s) {
                for (JsonObject x : s.users.values()) {
                    if (r.q("target_token").equals(str(x, "utoken"))) {
                        u = x;
                    }
                }
            }
        }
        if (u == null) {
            return StubServer.Reply.err(-1, "用户不存在");
        }
        return StubServer.Reply.ret(s.userJson(u, r.me));
    }

    private StubServer.Reply setProfile(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            String[][] fields = {{"u_icon", "pic"}, {"u_bg", "bg"}, {"u_name", "name"}, {"u_desp", "desp"},
                    {"u_weibo", "weibo"}, {"u_douyin", "douyin"}, {"u_birthday", "birthday"}};
            for (String[] f : fields) {
                if (r.body.has(f[0])) {
                    r.me.addProperty(f[1], str(r.body, f[0]));
                }
            }
            if (r.body.has("u_gender")) {
                r.me.addProperty("gender", i(r.body, "u_gender"));
            }
        }
        return StubServer.Reply.data(s.doTask(r.me, 1002));
    }

    private StubServer.Reply closeAccount(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            int suid = i(r.me, "suid");
            s.users.remove(suid);
            s.follows.remove(suid);
            s.follows.values().forEach(set -> set.remove(suid));
            s.clouds.remove(suid);
            s.messages.remove(suid);
        }
        return StubServer.Reply.ok("账号已注销");
    }

    /** verify / request_verify_code / report_phone: no code is sent; the phone is recorded. */
    private StubServer.Reply phone(String type, StubServer.Req r) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) {
            return StubServer.Reply.err(-1, "手机号格式不正确");
        }
        s.log(type, r.all());
        if ("report_phone".equals(type)) {
            if (r.me == null) {
                return needLogin();
            }
            synchronized (s) {
                JsonObject other = s.userByPhone(phone);
                if (other != null && other != r.me) {
                    return StubServer.Reply.err(-1, "该手机号已绑定其他账号");
                }
                r.me.addProperty("phone", phone);
            }
            return StubServer.Reply.ok("绑定成功");
        }
        if ("request_verify_code".equals(type)) {
            // no SMS goes out; the transaction code ties the later bind/withdraw call to this one
            int transcode = s.newId();
            if (r.me != null) {
                r.me.addProperty("transcode", transcode);
            }
            return StubServer.Reply.data(obj("phone", phone, "transcode", transcode));
        }
        return StubServer.Reply.ok("验证码已发送");
    }

    private StubServer.Reply switches(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            for (String k : new String[]{"push_no_disturb", "push_interaction_switch"}) {
                if (r.body.has(k)) {
                    r.me.addProperty(k, b(r.body, k));
                }
            }
            if (r.has("is_open")) {
                r.me.addProperty("personal_recommend", "1".equals(r.q("is_open")));
            }
        }
        return StubServer.Reply.ok("设置成功");
    }

    /** forbid / remove_forbid (admin): StringConverter callers read the raw body. */
    private StubServer.Reply forbid(String type, StubServer.Req r) {
        if (r.me == null || i(r.me, "admin") != 1) {
            return StubServer.Reply.err(-2, "NO administrator!");
        }
        JsonObject u = s.user(r.pi("target_suid", 0));
        if (u == null) {
            return StubServer.Reply.err(-1, "用户不存在");
        }
        synchronized (s) {
            u.addProperty("forbid", "forbid".equals(type) ? 1 : 0);
            if ("forbid".equals(type) && r.pi("clear_all_res", 0) == 1) {
                int suid = i(u, "suid");
                s.posts.values().removeIf(p -> i(p, "suid") == suid);
                s.comments.values().removeIf(c -> i(c, "suid") == suid);
            }
        }
        return StubServer.Reply.json(obj("err", "success", "prompt", ""));
    }

    // ---------------------------------------------------------------- follows

    private StubServer.Reply follow(String type, StubServer.Req r) {
        switch (type) {
            case "followee_ids": {
                if (r.me == null) {
                    return needLogin();
                }
                synchronized (s) {
                    return StubServer.Reply.data(StubStore.el(new ArrayList<>(
                            s.follows.getOrDefault(i(r.me, "suid"), new LinkedHashSet<>()))));
                }
            }
            case "add_follow_v2": {
                if (r.me == null) {
                    return needLogin();
                }
                int target = r.pi("followee", 0);
                JsonObject u = s.user(target);
                if (u == null) {
                    return StubServer.Reply.err(-1, "用户不存在");
                }
                if (target == i(r.me, "suid")) {
                    return StubServer.Reply.err(-4, "不能关注自己");
                }
                synchronized (s) {
                    if (s.follows.computeIfAbsent(i(r.me, "suid"), k -> new LinkedHashSet<>()).add(target)) {
                        s.notifyOwner(target, r.me, "follow", "user", null);
                    }
                }
                return StubServer.Reply.data(s.attentionUser(u, r.me));
            }
            case "delete_follow_v2": {
                if (r.me == null) {
                    return needLogin();
                }
                synchronized (s) {
                    s.follows.getOrDefault(i(r.me, "suid"), new LinkedHashSet<>()).remove(r.pi("followee", 0));
                }
                return StubServer.Reply.ok("已取消关注");
            }
            default: {
                // followee_list / follower_list of the user in the query's suid; the mutual
                // list is the caller's users that follow back
                List<Integer> ids;
                synchronized (s) {
                    if ("get_mutual_follow_list".equals(type)) {
                        if (r.me == null) {
                            return needLogin();
                        }
                        int me = i(r.me, "suid");
                        ids = s.follows.getOrDefault(me, new LinkedHashSet<>()).stream()
                                .filter(x -> s.follows.getOrDefault(x, new LinkedHashSet<>()).contains(me))
                                .collect(Collectors.toList());
                    } else {
                        int suid = r.pi("suid", 0);
                        ids = "followee_list".equals(type)
                                ? new ArrayList<>(s.follows.getOrDefault(suid, new LinkedHashSet<>()))
                                : s.followers(suid);
                    }
                }
                List<JsonObject> users = new ArrayList<>();
                for (Integer id : ids) {
                    JsonObject u = s.user(id);
                    if (u != null) {
                        users.add(u);
                    }
                }
                StubStore.Page<JsonObject> page = StubStore.page(users, r.pi("pg", 0), r.pi("pc", 50));
                JsonArray a = new JsonArray();
                for (JsonObject u : page.items) {
                    a.add(s.attentionUser(u, r.me));
                }
                JsonObject o = obj("err", 0, "has_more", page.hasMore, "num", a.size());
                o.add("user", a);
                return StubServer.Reply.json(o);
            }
        }
    }

    // ---------------------------------------------------------------- messages

    /**
     * usermsg (reply under "ret"): cate 1 is the posts of followed users, 2 the official
     * messages, other values the caller's interaction messages; act new/old pages from last_id.
     */
    private StubServer.Reply userMessages(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        int cate = r.pi("cate", 0);
        int lastId = r.pi("last_id", -1);
        boolean newer = !"old".equals(r.q("act"));
        int pc = r.pi("pc", 20);
        int me = i(r.me, "suid");
        List<JsonObject> all = new ArrayList<>();
        synchronized (s) {
            if (cate == 1) {
                Set<Integer> f = s.follows.getOrDefault(me, new LinkedHashSet<>());
                for (JsonObject p : StubStore.sorted(s.posts.values(), "new")) {
                    if (f.contains(i(p, "suid"))) {
                        JsonObject m = obj("id", i(p, "id"), "date", StubStore.date(i(p, "time")), "type", "post", "new", false);
                        m.add("from", s.simpleUser(s.user(i(p, "suid")), r.me));
                        m.add("res", s.postJson(p, r.me));
                        all.add(m);
                    }
                }
            } else {
                // direct names the list: 收到的赞 ("praise") holds the "up" messages the app words as 赞了我的
                String kind = "praise".equals(r.q("direct")) ? "up" : r.q("direct");
                for (JsonObject m : s.messages.getOrDefault(me, new ArrayList<>())) {
                    boolean official = m.has("title");
                    if (cate == 2 ? official : !official && (kind.isEmpty() || kind.equals(str(m, "act")))) {
                        JsonObject o = m.deepCopy();
                        if (m.has("from_suid")) {
                            o.add("from", s.userJson(s.user(i(m, "from_suid")), r.me));
                        }
                        all.add(o);
                        m.addProperty("new", false);
                    }
                }
            }
        }
        List<JsonObject> pageItems = new ArrayList<>();
        for (JsonObject m : all) {
            int id = i(m, "id");
            if (lastId <= 0 || (newer ? id > lastId : id < lastId)) {
                if (pageItems.size() < pc) {
                    pageItems.add(m);
                }
            }
        }
        JsonObject ret = obj("hasmore", pageItems.size() == pc);
        ret.add("msg", StubStore.el(pageItems));
        JsonObject o = obj("err", 0, "prompt", "");
        o.addProperty("ret", ret.toString());
        return StubServer.Reply.json(o);
    }

    /** get_sys_msg: {"data":{"hasmore","msgs":[...]}} for official (1) or chat group (2) notices. */
    private StubServer.Reply systemMessages(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        boolean group = "2".equals(r.p("msg_type"));
        long lastId = r.pi("last_msg_id", -1);
        JsonArray out = new JsonArray();
        boolean more = false;
        synchronized (s) {
            for (JsonObject m : s.messages.getOrDefault(i(r.me, "suid"), new ArrayList<>())) {
                if (!m.has("title") || b(m, "group") != group || (lastId > 0 && i(m, "id") >= lastId)) {
                    continue;
                }
                if (out.size() >= 20) {
                    more = true;
                    break;
                }
                // content is either plain text or a JSON object naming what the message opens
                String content = m.has("content") ? m.get("content").toString() : str(m, "text");
                JsonObject o = obj("id", i(m, "id"), "title", str(m, "title"), "content", content,
                        "desp", str(m, "text"), "type", i(m, "msg_type"), "time", i(m, "time"));
                out.add(o);
            }
        }
        JsonObject data = obj("hasmore", more);
        data.add("msgs", out);
        return StubServer.Reply.data(data);
    }

    // ---------------------------------------------------------------- community

    private StubServer.Reply community(String type, StubServer.Req r) {
        switch (type) {
            case "userpost": {
                int suid = r.pi("poster_suid", 0);
                if (suid <= 0) {
                    JsonObject u = r.me;
                    suid = u == null ? 0 : i(u, "suid");
                }
                int target = suid;
                List<JsonObject> mine;
                synchronized (s) {
                    mine = StubStore.sorted(s.posts.values(), "new").stream().filter(p -> i(p, "suid") == target)
                            .collect(Collectors.toList());
                }
                StubStore.Page<JsonObject> page = StubStore.page(mine, r.pi("pg", 0), r.pi("pc", 20));
                JsonArray a = new JsonArray();
                page.items.forEach(p -> a.add(s.postJson(p, r.me)));
                JsonObject o = obj("hasmore", page.hasMore, "num", a.size());
                o.add("post", a);
                return StubServer.Reply.json(o);
            }
            case "usercomment": {
                int suid = r.pi("commentor_suid", 0);
                List<JsonObject> mine;
                synchronized (s) {
                    mine = s.comments.values().stream().filter(c -> i(c, "suid") == suid)
                            .sorted((a, b) -> i(b, "id") - i(a, "id")).collect(Collectors.toList());
                }
                StubStore.Page<JsonObject> page = StubStore.after(mine, r.pi("last_cmt_id", -1), r.pi("pc", 20));
                JsonArray a = new JsonArray();
                page.items.forEach(c -> a.add(s.commentJson(c, r.me, false)));
                JsonObject o = obj("hasmore", page.hasMore, "num", a.size());
                o.add("comment", a);
                return StubServer.Reply.json(o);
            }
            case "getcomment": {
                String[][] keys = {{"picid", "pic"}, {"videoid", "video"}, {"postid", "post"}, {"commentid", "comment"}};
                String to = "";
                int id = 0;
                for (String[] k : keys) {
                    if (r.query.containsKey(k[0])) {
                        to = k[1];
                        id = r.pi(k[0], 0);
                    }
                }
                List<JsonObject> list = s.commentsOn(to, id, r.q("sort"));
                StubStore.Page<JsonObject> page = StubStore.after(list, r.pi("last_cmt_id", -1), r.pi("pc", 20));
                JsonArray a = new JsonArray();
                boolean replies = !"comment".equals(to);
                page.items.forEach(c -> a.add(s.commentJson(c, r.me, replies)));
                JsonObject o = obj("hasmore", page.hasMore, "num", a.size());
                o.add("cmt", a);
                return StubServer.Reply.json(o);
            }
            case "commentv2":
                return addComment(r);
            case "deletecomment":
            case "deletepost": {
                if (r.me == null) {
                    return needLogin();
                }
                Map<Integer, JsonObject> map = "deletepost".equals(type) ? s.posts : s.comments;
                synchronized (s) {
                    JsonObject x = map.get(r.pi("id", 0));
                    if (x == null) {
                        return StubServer.Reply.json(obj("err", "not found", "prompt", "不存在"));
                    }
                    if (i(x, "suid") != i(r.me, "suid") && i(r.me, "admin") != 1) {
                        return StubServer.Reply.json(obj("err", "denied", "prompt", "只能删除自己的内容"));
                    }
                    map.remove(i(x, "id"));
                }
                return StubServer.Reply.json(obj("err", "success", "prompt", ""));
            }
            case "reportuploadv2":
                return upload(r);
            case "edit_name":
            case "add_album":
                return editName(type, r);
            default: {
                // ranking audit (agree / reject / finish), kept as a log
                s.log(type, r.all());
                return StubServer.Reply.json(obj("err", 0, "prompt", "", "result", "success"));
            }
        }
    }

    /** commentv2: stores the comment (plain JSON under data), tells the owner, pays the task. */
    private StubServer.Reply addComment(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        String text = str(r.body, "text").trim();
        JsonArray uploaded = arr(r.body, "media");
        if (text.isEmpty() && uploaded.size() == 0) {
            return StubServer.Reply.err(-1, "评论内容不能为空");
        }
        String[][] keys = {{"to_pic_id", "pic"}, {"to_video_id", "video"}, {"to_post_id", "post"}, {"to_comment_id", "comment"}};
        String to = "";
        int toId = 0;
        for (String[] k : keys) {
            if (r.body.has(k[0])) {
                to = k[1];
                toId = i(r.body, k[0]);
            }
        }
        JsonObject target = s.item(to, toId);
        if (target == null) {
            return StubServer.Reply.err(-1, "评论的内容不存在");
        }
        JsonObject c;
        List<Integer> mediaIds = new ArrayList<>();
        synchronized (s) {
            for (JsonElement e : uploaded) {
                mediaIds.add(addUploadedMedia(e.getAsJsonObject(), r.me, text));
            }
            c = obj("id", s.newId(), "to", to, "to_id", toId, "suid", i(r.me, "suid"), "text", text,
                    "time", StubStore.now(), "dev", r.q("dev"));
            c.add("media", StubStore.el(mediaIds));
            if ("comment".equals(to)) {
                // a reply to a reply hangs under the first comment of the thread
                c.addProperty("replyee", toId);
                JsonObject parent = target;
                while ("comment".equals(str(parent, "to")) && s.comments.containsKey(i(parent, "to_id"))) {
                    parent = s.comments.get(i(parent, "to_id"));
                }
                c.addProperty("to_id", i(parent, "id"));
            }
            s.comments.put(i(c, "id"), c);
            // the owner's message names the item commented on (its kind and the item), as a praise does
            s.notifyOwner(i(target, "suid"), r.me, "comment", to, "post".equals(to) ? s.postJson(target, r.me)
                    : "comment".equals(to) ? s.commentJson(target, r.me, false) : s.mediaJson(target, r.me, false));
        }
        JsonObject data = obj("id", i(c, "id"), "time", i(c, "time"));
        data.add("media", StubStore.el(mediaIds));
        JsonObject o = obj("err", 0, "prompt", "评论成功");
        o.add("data", data);
        JsonObject task = s.doTask(r.me, 1019);
        if (task != null) {
            o.add("do_task_result", task);
        }
        return StubServer.Reply.json(o);
    }

    /** A file the app put on the upload host becomes a media item of its user. */
    private int addUploadedMedia(JsonObject item, JsonObject u, String text) {
        int id = s.newId();
        boolean video = "video".equals(str(item, "type"));
        JsonObject m = obj("id", id, "kind", video ? "video" : "pic", "name", text.length() > 20 ? text.substring(0, 20) : text,
                "suid", i(u, "suid"), "category", 0, "url", str(item, "url"), "thumb", video ? str(item, "thumb_url") : str(item, "url"),
                "w", i(item, "width"), "h", i(item, "height"), "duration", i(item, "duration"), "sound", b(item, "audio"),
                "size", i(item, "size"), "time", StubStore.now(), "uploaded", true);
        m.add("tags", new JsonArray());
        s.media.put(id, m);
        return id;
    }

    /** reportuploadv2: the uploaded files become media and one post with text, labels, circles. */
    private StubServer.Reply upload(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        JsonArray items = arr(r.body, "media");
        if (items.size() == 0) {
            return StubServer.Reply.json(obj("err", -1, "prompt", "没有上传的文件"));
        }
        String text = str(r.body, "text");
        JsonObject post;
        synchronized (s) {
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : items) {
                int id = addUploadedMedia(e.getAsJsonObject(), r.me, text);
                s.media.get(id).add("tags", arr(r.body, "labels"));
                if ("true".equals(r.q("original"))) {
                    s.media.get(id).addProperty("original", true);
                }
                ids.add(id);
            }
            post = obj("id", s.newId(), "suid", i(r.me, "suid"), "text", text, "time", StubStore.now(),
                    "original", "true".equals(r.q("original")), "dev", r.q("dev"));
            post.add("media", StubStore.el(ids));
            post.add("labels", arr(r.body, "labels"));
            JsonArray cs = new JsonArray();
            for (JsonElement e : arr(r.body, "circles_tags")) {
                cs.add(i(e.getAsJsonObject(), "id"));
            }
            post.add("circles", cs);
            s.posts.put(i(post, "id"), post);
            for (Integer f : s.followers(i(r.me, "suid"))) {
                s.notifyOwner(f, r.me, "follow_post", "post", s.postJson(post, r.me));
            }
        }
        JsonObject o = obj("err", 0, "prompt", "上传成功");
        o.add("data", obj("postid", i(post, "id")));
        JsonObject task = s.doTask(r.me, 1015);
        if (task != null) {
            o.add("do_task_result", task);
        }
        return StubServer.Reply.json(o);
    }

    /** edit_name (rename or re-categorise a media item) / add_album (album from a post): admin. */
    private StubServer.Reply editName(String type, StubServer.Req r) {
        if (r.me == null || i(r.me, "admin") != 1) {
            return StubServer.Reply.json(obj("err", -2, "prompt", "NO administrator!"));
        }
        synchronized (s) {
            if ("edit_name".equals(type)) {
                JsonObject m = s.media.get(r.pi(r.query.containsKey("videoid") ? "videoid" : "picid", 0));
                if (m == null) {
                    return StubServer.Reply.json(obj("err", -1, "prompt", "资源不存在"));
                }
                if (r.body.has("name")) {
                    m.addProperty("name", str(r.body, "name"));
                }
                if (r.body.has("category")) {
                    m.addProperty("category", i(r.body, "category"));
                }
                return StubServer.Reply.json(obj("err", 0, "prompt", "修改成功"));
            }
            JsonObject p = s.posts.get(i(r.body, "postid"));
            if (p == null) {
                return StubServer.Reply.json(obj("err", -1, "prompt", "动态不存在"));
            }
            int id = s.newId();
            JsonObject a = obj("id", id, "name", str(r.body, "name").isEmpty() ? str(p, "text") : str(r.body, "name"),
                    "intro", str(r.body, "intro"), "suid", i(p, "suid"), "time", StubStore.now(), "date", StubStore.date(StubStore.now()));
            a.add("media", arr(p, "media"));
            s.albums.put(id, a);
            return StubServer.Reply.json(obj("err", 0, "prompt", "已生成套图", "albumid", id));
        }
    }

    /** up/diss and like/dislike (and cancels): one vote per user or device per item. */
    private StubServer.Reply vote(String type, StubServer.Req r) {
        String[] keys = {"picid", "vid", "postid", "cmtid", "vpid", "albumid"};
        String kind = "other";
        int id = 0;
        for (String k : keys) {
            if (r.body.has(k) || r.query.containsKey(k)) {
                kind = k;
                id = r.pi(k, 0);
            }
        }
        String action = "up".equals(type) ? "like" : "diss".equals(type) ? "dislike" : type;
        JsonObject item = s.item(kind, id);
        String voter = r.me != null ? "u" + i(r.me, "suid") : "d" + (str(r.body, "uid").isEmpty() ? r.q("uid") : str(r.body, "uid"));
        boolean changed = s.vote(voter, kind, id, action, item);
        if (changed && item != null && "like".equals(action)) {
            String kindName = "picid".equals(kind) ? "pic" : "vid".equals(kind) ? "video" : "postid".equals(kind) ? "post"
                    : "cmtid".equals(kind) ? "comment" : "albumid".equals(kind) ? "album" : "aetemp";
            JsonObject res = "post".equals(kindName) ? s.postJson(item, r.me)
                    : "comment".equals(kindName) ? s.commentJson(item, r.me, false)
                    : "pic".equals(kindName) || "video".equals(kindName) ? s.mediaJson(item, r.me, false) : null;
            s.notifyOwner(i(item, "suid"), r.me, "up", kindName, res);
        }
        if (type.equals("up") || type.equals("diss")) {
            return StubServer.Reply.ok("");
        }
        JsonObject task = changed && "like".equals(action) ? s.doTask(r.me, 1023) : null;
        return StubServer.Reply.data(task == null ? obj("exp", 0, "do_time", 0, "max_time", 0) : task);
    }

    /** new_cloud*: the signed-in user's favourite lists (PIC_LIST, VIDEO_LIST, POST_LIST, ALBUM_LIST). */
    private StubServer.Reply cloud(String type, StubServer.Req r) {
        if (r.me == null) {
            return StubServer.Reply.json(obj("err", -601, "prompt", "还没有登录哦", "status", "fail"));
        }
        String list = r.q("cloud_list");
        List<Integer> ids = StubStore.ints(arr(r.body, "ids"));
        synchronized (s) {
            LinkedHashSet<Integer> set = s.clouds.computeIfAbsent(i(r.me, "suid"), k -> new HashMap<>())
                    .computeIfAbsent(list, k -> new LinkedHashSet<>());
            switch (type) {
                case "new_cloudadd": {
                    // ids arrive newest last; keep newest first
                    LinkedHashSet<Integer> next = new LinkedHashSet<>();
                    for (int k = ids.size() - 1; k >= 0; k--) {
                        next.add(ids.get(k));
                    }
                    next.addAll(set);
                    set.clear();
                    set.addAll(next);
                    for (Integer id : ids) {
                        JsonObject item = s.item(list.startsWith("POST") ? "post" : list.startsWith("ALBUM") ? "album" : "pic", id);
                        if (item != null) {
                            StubStore.inc(item, "collect", 1);
                        }
                    }
                    break;
                }
                case "new_cloudremove":
                    set.removeAll(ids);
                    break;
                case "new_cloudclear":
                    set.clear();
                    break;
                default:
                    break;
            }
            JsonObject o = obj("err", 0, "prompt", "", "status", "success", "success", true);
            o.add("data", StubStore.el(new ArrayList<>(set)));
            return StubServer.Reply.json(o);
        }
    }

    // ---------------------------------------------------------------- circles and groups

    /** Circle (CirclesData) form. */
    static JsonObject circleJson(StubStore s, JsonObject c, JsonObject viewer) {
        int id = i(c, "id");
        JsonObject o;
        synchronized (s) {
            long postCount = s.posts.values().stream().filter(p -> StubStore.ints(arr(p, "circles")).contains(id)).count();
            Set<Integer> members = new LinkedHashSet<>();
            for (Map.Entry<Integer, Set<Integer>> en : s.circleFollows.entrySet()) {
                if (en.getValue().contains(id)) {
                    members.add(en.getKey());
                }
            }
            boolean followed = viewer != null && s.circleFollows.getOrDefault(i(viewer, "suid"), new LinkedHashSet<>()).contains(id);
            String gid = "group_" + id;
            JsonObject g = s.groups.get(gid);
            o = obj("id", id, "name", str(c, "name"), "desp", str(c, "desp"), "icon", s.mediaUrl("circle", id, 96, 96),
                    "cover_img", s.mediaUrl("circle", 1000 + id, 720, 360), "post_count", postCount,
                    "participator", members.size() + i(c, "participator"), "member_count", g == null ? 0 : arr(g, "members").size(),
                    "is_follow", followed, "chat_group_id", gid, "chat_group_regu", str(c, "regu"));
            JsonArray gids = new JsonArray();
            gids.add(gid);
            o.add("chat_group_ids", gids);
            o.add("labels", arr(c, "labels"));
            JsonArray talents = new JsonArray();
            s.posts.values().stream().filter(p -> StubStore.ints(arr(p, "circles")).contains(id)).map(p -> i(p, "suid"))
                    .distinct().limit(5).forEach(u -> talents.add(s.simpleUser(s.user(u), viewer)));
            o.add("talent_list", talents);
            // the chat header's shortcuts (update/hot/topic cover: name, icon), from the circle's own posts and topics
            List<JsonObject> inCircle = s.posts.values().stream().filter(p -> StubStore.ints(arr(p, "circles")).contains(id)).collect(Collectors.toList());
            if (!inCircle.isEmpty()) {
                o.add("update_cover", obj("name", "每日更新", "icon", postIcon(s, StubStore.sorted(inCircle, "new").get(0), id)));
                o.add("hot_cover", obj("name", "热门推荐", "icon", postIcon(s, StubStore.sorted(inCircle, "hot").get(0), id)));
            }
            JsonArray topics = new JsonArray();
            s.topics.values().stream().filter(t -> StubStore.ints(arr(t, "circles")).contains(id)).forEach(t -> topics.add(ContentActions.topicColl(s, t)));
            o.add("topic_list", topics);
            if (topics.size() > 0) {
                o.add("topic_cover", obj("name", "精选专题", "icon", s.mediaUrl("topic", i(topics.get(0).getAsJsonObject(), "id"), 96, 96)));
            }
            if (g != null) {
                JsonObject manager = new JsonObject();
                manager.add("owner", obj("suid", i(g, "owner"), "role", "Owner", "tim_member_account", "wp_" + i(g, "owner")));
                JsonArray admins = new JsonArray();
                for (Integer a : StubStore.ints(arr(g, "admins"))) {
                    admins.add(obj("suid", a, "role", "Admin", "tim_member_account", "wp_" + a));
                }
                manager.add("admin", admins);
                o.add("manager", manager);
            }
        }
        return o;
    }

    /** A post's first picture (a video's cover), or the circle's icon when it has none. */
    private static String postIcon(StubStore s, JsonObject p, int circleId) {
        for (Integer mid : StubStore.ints(arr(p, "media"))) {
            JsonObject m = s.media.get(mid);
            if (m != null) {
                return s.thumbUrl(m);
            }
        }
        return s.mediaUrl("circle", circleId, 96, 96);
    }

    private StubServer.Reply circles(List<JsonObject> list, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject c : list) {
            a.add(circleJson(s, c, viewer));
        }
        JsonObject data = obj("hasmore", false);
        data.add("circles_tags", a);
        return StubServer.Reply.data(data);
    }

    private List<JsonObject> circlesWhere(java.util.function.Predicate<JsonObject> p) {
        synchronized (s) {
            return s.circles.values().stream().filter(p).collect(Collectors.toList());
        }
    }

    private Set<Integer> followedCircles(JsonObject u) {
        synchronized (s) {
            return u == null ? new LinkedHashSet<>() : s.circleFollows.computeIfAbsent(i(u, "suid"), k -> new LinkedHashSet<>());
        }
    }

    private StubServer.Reply circlesAndGroups(String type, StubServer.Req r) {
        switch (type) {
            case "get_circles_tag_detail_v3": {
                JsonObject c = s.circles.get(r.pi("circles_tag_id", 0));
                if (c == null && r.has("chat_group_id")) {
                    JsonObject g = s.groups.get(r.q("chat_group_id"));
                    c = g == null ? null : s.circles.get(i(g, "circles_id"));
                }
                return c == null ? StubServer.Reply.err(-1, "圈子不存在") : StubServer.Reply.data(circleJson(s, c, r.me));
            }
            case "get_circles_classes_v2": {
                JsonArray out = new JsonArray();
                for (JsonElement e : arr(s.seed, "circle_classes")) {
                    JsonObject k = e.getAsJsonObject();
                    out.add(obj("id", i(k, "id"), "name", str(k, "name")));
                }
                return StubServer.Reply.data(out);
            }
            case "circles_tag_ground":
            case "recommend_circles_tag":
                return circles(circlesWhere(c -> true), r.me);
            case "get_circle_tags":
                return circles(circlesWhere(c -> i(c, "class_id") == r.pi("circles_class_id", 0)), r.me);
            case "top_follow_circle_tag":
            case "get_follow_circles_tags": {
                Set<Integer> f = followedCircles(r.me);
                return circles(circlesWhere(c -> f.contains(i(c, "id"))), r.me);
            }
            case "get_user_build_circles": {
                int owner = r.pi("target_suid", r.me == null ? 0 : i(r.me, "suid"));
                return circles(circlesWhere(c -> i(c, "owner") == owner), r.me);
            }
            case "search_circles_tags": {
                String k = r.q("keyword");
                return circles(circlesWhere(c -> !k.isEmpty() && (str(c, "name").contains(k) || str(c, "desp").contains(k))), r.me);
            }
            case "circles_tag_talent": {
                int id = r.pi("circles_tag_id", 0);
                Map<Integer, Integer> score = new HashMap<>();
                synchronized (s) {
                    for (JsonObject p : s.posts.values()) {
                        if (StubStore.ints(arr(p, "circles")).contains(id)) {
                            score.merge(i(p, "suid"), 10 + i(p, "praise"), Integer::sum);
                        }
                    }
                }
                JsonArray users = new JsonArray();
                score.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(en -> {
                    JsonObject u = s.user(en.getKey());
                    if (u != null) {
                        JsonObject o = obj("suid", en.getKey(), "uname", str(u, "name"), "pic", s.avatar(u),
                                "score", en.getValue(), "head_pendant", str(u, "head_pendant"));
                        o.add("lv_info", s.levelInfo(u));
                        o.add("vip_info", s.vipInfo(u));
                        users.add(o);
                    }
                });
                return StubServer.Reply.data(obj("users", users));
            }
            case "follow_circles_tag_ids":
                if (r.me == null) {
                    return needLogin();
                }
                return StubServer.Reply.data(obj("circles_tag_ids", StubStore.el(new ArrayList<>(followedCircles(r.me)))));
            case "follow_circles_tag": {
                if (r.me == null) {
                    return needLogin();
                }
                int id = r.pi("circles_tag_id", 0);
                if (!s.circles.containsKey(id)) {
                    return StubServer.Reply.err(-1, "圈子不存在");
                }
                synchronized (s) {
                    if ("1".equals(r.p("follow"))) {
                        followedCircles(r.me).add(id);
                    } else {
                        followedCircles(r.me).remove(id);
                    }
                }
                return StubServer.Reply.ok("");
            }
            case "get_circles_post_hot":
            case "get_circles_post_new": {
                int id = r.pi("circles_tag_id", 0);
                List<JsonObject> list;
                synchronized (s) {
                    list = StubStore.sorted(s.posts.values(), type.endsWith("hot") ? "hot" : "new").stream()
                            .filter(p -> StubStore.ints(arr(p, "circles")).contains(id)).collect(Collectors.toList());
                }
                int lastId = r.pi("last_id", -1);
                StubStore.Page<JsonObject> page = lastId > 0 ? StubStore.after(list, lastId, 20) : StubStore.page(list, r.pi("pg", 0), 20);
                JsonArray a = new JsonArray();
                page.items.forEach(p -> a.add(s.postJson(p, r.me)));
                JsonObject data = obj("hasmore", page.hasMore);
                data.add("post", a);
                return StubServer.Reply.data(data);
            }
            default:
                return groups(type, r);
        }
    }

    private JsonObject group(StubServer.Req r) {
        String gid = r.p("group_id");
        if (gid.isEmpty()) {
            gid = r.p("chat_group_id");
        }
        if (gid.isEmpty()) {
            gid = r.p("group_chat_id");
        }
        return s.groups.get(gid);
    }

    private static boolean has(JsonArray a, int suid) {
        return StubStore.ints(a).contains(suid);
    }

    private JsonObject notice(String type, JsonObject from, JsonObject g, int toSuid, String remark) {
        JsonObject n = obj("id", s.newId(), "type", type, "accept", -1, "remark", remark, "desp", "",
                "time", StubStore.now(), "to_suid", toSuid);
        n.add("from_user", s.userJson(from, null));
        JsonObject target = s.user(toSuid);
        if (target != null) {
            n.add("target_user", s.userJson(target, null));
        }
        n.add("group_info", obj("circles_id", i(g, "circles_id"), "group_id", str(g, "group_id"), "name", str(g, "name"),
                "icon", s.mediaUrl("circle", i(g, "circles_id"), 96, 96), "owner", i(g, "owner")));
        synchronized (s.notices) {
            s.notices.add(0, n);
        }
        return n;
    }

    private JsonObject findNotice(int id) {
        synchronized (s.notices) {
            for (JsonObject n : s.notices) {
                if (i(n, "id") == id) {
                    return n;
                }
            }
        }
        return null;
    }

    /** Chat group actions; membership, admins, mutes and notices are kept per group. */
    private StubServer.Reply groups(String type, StubServer.Req r) {
        if (!type.equals("get_group_noti_msg") && !type.equals("self_build_circles") && !isGroupType(type)) {
            return null;
        }
        if (r.me == null) {
            return needLogin();
        }
        int me = i(r.me, "suid");
        synchronized (s) {
            switch (type) {
                case "get_group_noti_msg": {
                    int lastId = r.pi("last_id", -1);
                    JsonArray a = new JsonArray();
                    synchronized (s.notices) {
                        for (JsonObject n : s.notices) {
                            JsonObject g = s.groups.get(str(n.getAsJsonObject("group_info"), "group_id"));
                            boolean mine = i(n, "to_suid") == me || (g != null && i(g, "owner") == me && i(n, "to_suid") == 0);
                            if (mine && (lastId <= 0 || i(n, "id") < lastId) && a.size() < 20) {
                                a.add(n);
                            }
                        }
                    }
                    JsonObject data = obj("hasmore", a.size() == 20);
                    data.add("noti_msgs", a);
                    return StubServer.Reply.data(data);
                }
                case "self_build_circles": {
                    int id = s.newId();
                    JsonObject c = obj("id", id, "name", str(r.me, "name") + "的圈子", "desp", "", "owner", me, "class_id", 0);
                    s.circles.put(id, c);
                    JsonObject g = obj("group_id", "group_" + id, "name", str(c, "name"), "circles_id", id, "owner", me,
                            "need_apply", false, "open", false);
                    JsonArray members = new JsonArray();
                    members.add(me);
                    g.add("members", members);
                    g.add("admins", new JsonArray());
                    g.add("muted", new JsonObject());
                    g.add("kicked", new JsonArray());
                    s.groups.put(str(g, "group_id"), g);
                    JsonObject data = obj("result_code", 0);
                    data.add("circles", circleJson(s, c, r.me));
                    return StubServer.Reply.data(data);
                }
                default:
                    break;
            }
            if (type.startsWith("reply_")) {
                return replyNotice(type, r, me);
            }
            if ("invite_join_group_detail".equals(type)) {
                JsonObject n = findNotice(r.pi("noti_msg_id", 0));
                return n == null ? StubServer.Reply.err(-1, "消息不存在") : StubServer.Reply.data(n);
            }
            if ("banned_user".equals(type)) {
                JsonObject u = s.user(r.pi("target_suid", 0));
                if (u == null || i(r.me, "admin") != 1) {
                    return StubServer.Reply.err(-2, "NO administrator!");
                }
                u.addProperty("forbid", 1);
                return StubServer.Reply.ok("");
            }
            if ("report_chat_user".equals(type) || "log_send_group_im".equals(type)) {
                s.log(type, r.all());
                return StubServer.Reply.ok("");
            }
            JsonObject g = group(r);
            if (g == null) {
                return StubServer.Reply.err(-1, "群聊不存在");
            }
            JsonArray members = arr(g, "members");
            JsonArray admins = arr(g, "admins");
            boolean owner = i(g, "owner") == me;
            boolean manager = owner || has(admins, me);
            switch (type) {
                case "apply_join_group":
                case "open_circles": {
                    if (has(arr(g, "kicked"), me)) {
                        return StubServer.Reply.data(obj("result_code", 1, "reason", "你已被移出该群"));
                    }
                    if (has(members, me)) {
                        return StubServer.Reply.data(obj("result_code", 0, "reason", ""));
                    }
                    if (b(g, "need_apply") && "open_circles".equals(type)) {
                        return StubServer.Reply.data(obj("result_code", 2, "reason", "加入该群需要群主验证"));
                    }
                    if (b(g, "need_apply")) {
                        notice("apply_join_group", r.me, g, 0, r.p("remark"));
                        return StubServer.Reply.data(obj("result_code", 2, "reason", "已提交申请"));
                    }
                    members.add(me);
                    return StubServer.Reply.data(obj("result_code", 0, "reason", ""));
                }
                case "invite_join_group": {
                    int target = r.pi("target_suid", 0);
                    if (s.user(target) == null) {
                        return StubServer.Reply.err(-1, "用户不存在");
                    }
                    notice("invite_join_group", r.me, g, target, "");
                    return StubServer.Reply.data(obj("result_code", 0));
                }
                case "apply_group_admin":
                    notice("apply_group_admin", r.me, g, 0, "");
                    return StubServer.Reply.data(obj("result_code", 0));
                case "check_kicked":
                    return StubServer.Reply.data(obj("kicked", has(arr(g, "kicked"), me)));
                case "get_group_kicked_list":
                case "get_group_shutted": {
                    JsonArray users = new JsonArray();
                    if ("get_group_kicked_list".equals(type)) {
                        for (Integer k : StubStore.ints(arr(g, "kicked"))) {
                            JsonObject u = s.user(k);
                            if (u != null) {
                                users.add(obj("suid", k, "name", str(u, "name"), "face_url", s.avatar(u), "reinvite", true, "time", StubStore.now()));
                            }
                        }
                    } else {
                        for (Map.Entry<String, JsonElement> en : g.getAsJsonObject("muted").entrySet()) {
                            JsonObject u = s.user(Integer.parseInt(en.getKey()));
                            if (u != null && en.getValue().getAsLong() > StubStore.now()) {
                                users.add(obj("suid", i(u, "suid"), "name", str(u, "name"), "face_url", s.avatar(u),
                                        "shutted_until", en.getValue().getAsLong()));
                            }
                        }
                    }
                    JsonObject data = obj("hasmore", false);
                    data.add("users", users);
                    return "get_group_shutted".equals(type) ? StubServer.Reply.data(data) : StubServer.Reply.data(data);
                }
                case "get_chat_group_msg": {
                    List<JsonObject> msgs = s.groupMsgs.getOrDefault(str(g, "group_id"), new ArrayList<>());
                    long seq = r.pi("last_msg_seq", -1);
                    boolean newer = !"old".equals(r.p("direct"));
                    JsonArray a = new JsonArray();
                    for (int k = msgs.size() - 1; k >= 0; k--) {
                        JsonObject m = msgs.get(k);
                        long sq = i(m, "seq");
                        if (seq < 0 || (newer ? sq > seq : sq < seq)) {
                            a.add(m);
                        }
                    }
                    JsonObject data = obj("next_interval", 20);
                    data.add("msgs", a);
                    return StubServer.Reply.data(data);
                }
                case "group_msg_recall": {
                    if (!manager) {
                        return StubServer.Reply.err(-2, "没有权限");
                    }
                    List<Integer> seqs = StubStore.ints(arr(r.body, "msg_seqs"));
                    s.groupMsgs.getOrDefault(str(g, "group_id"), new ArrayList<>()).removeIf(m -> seqs.contains(i(m, "seq")));
                    return StubServer.Reply.ok("");
                }
                case "vip_increase_member":
                    g.addProperty("max_member", Math.max(200, i(g, "max_member")) + 100);
                    return StubServer.Reply.ok("");
                default:
                    break;
            }
            if (!manager) {
                return StubServer.Reply.data(obj("result_code", -2, "reason", "没有权限", "err_title", "没有权限"));
            }
            switch (type) {
                case "update_circles_name":
                    g.addProperty("name", r.p("group_name"));
                    s.circles.get(i(g, "circles_id")).addProperty("name", r.p("group_name"));
                    return StubServer.Reply.data(obj("result_code", 0));
                case "update_circles_need_apply":
                    g.addProperty("need_apply", b(r.body, "need_apply"));
                    return StubServer.Reply.ok("");
                case "update_circles_open":
                    g.addProperty("open", b(r.body, "open"));
                    return StubServer.Reply.ok("");
                case "set_chat_group_admin":
                case "unset_chat_group_admin": {
                    int target = r.pi("target_suid", 0);
                    JsonArray next = new JsonArray();
                    StubStore.ints(admins).stream().filter(x -> x != target).forEach(next::add);
                    if ("set_chat_group_admin".equals(type)) {
                        next.add(target);
                    }
                    g.add("admins", next);
                    return StubServer.Reply.ok("");
                }
                case "forbid_send_group_msg":
                case "un_forbid_send_group_msg": {
                    long until = "forbid_send_group_msg".equals(type) ? StubStore.now() + Math.max(60, r.pi("shut_up_time", 600)) : 0;
                    for (Integer t : StubStore.ints(arr(r.body, "target_suids"))) {
                        g.getAsJsonObject("muted").addProperty(String.valueOf(t), until);
                    }
                    return StubServer.Reply.data(obj("result_code", 0));
                }
                case "remove_group_member": {
                    List<Integer> out = StubStore.ints(arr(r.body, "target_suids"));
                    JsonArray next = new JsonArray();
                    StubStore.ints(members).stream().filter(x -> !out.contains(x)).forEach(next::add);
                    g.add("members", next);
                    out.forEach(x -> arr(g, "kicked").add(x));
                    return StubServer.Reply.data(obj("result_code", 0));
                }
                default:
                    return null;
            }
        }
    }

    private static boolean isGroupType(String type) {
        switch (type) {
            case "apply_join_group":
            case "reply_apply_join_group":
            case "reply_invite_join_group":
            case "apply_group_admin":
            case "reply_apply_group_admin":
            case "get_group_kicked_list":
            case "check_kicked":
            case "invite_join_group_detail":
            case "report_chat_user":
            case "get_group_shutted":
            case "get_chat_group_msg":
            case "group_msg_recall":
            case "invite_join_group":
            case "open_circles":
            case "unset_chat_group_admin":
            case "set_chat_group_admin":
            case "banned_user":
            case "vip_increase_member":
            case "update_circles_name":
            case "update_circles_need_apply":
            case "update_circles_open":
            case "forbid_send_group_msg":
            case "un_forbid_send_group_msg":
            case "remove_group_member":
            case "log_send_group_im":
                return true;
            default:
                return false;
        }
    }

    /** Answers to notices: the accept value decides; joining or admin rights follow. */
    private StubServer.Reply replyNotice(String type, StubServer.Req r, int me) {
        JsonObject n = findNotice(r.pi("noti_msg_id", 0));
        if (n == null) {
            return StubServer.Reply.err(-1, "消息不存在");
        }
        JsonObject g = s.groups.get(str(n.getAsJsonObject("group_info"), "group_id"));
        if (g == null) {
            return StubServer.Reply.err(-1, "群聊不存在");
        }
        int accept = r.pi("accept", 0);
        n.addProperty("accept", accept);
        int applicant = i(n.getAsJsonObject("from_user"), "suid");
        if (accept == 1) {
            if ("reply_invite_join_group".equals(type)) {
                arr(g, "members").add(me);
            } else if ("reply_apply_join_group".equals(type)) {
                arr(g, "members").add(applicant);
            } else {
                arr(g, "admins").add(applicant);
            }
        }
        return StubServer.Reply.data(obj("accept", accept, "result_code", 0));
    }

    // ---------------------------------------------------------------- im.php

    /**
     * The IM account service: GenUserSig gives a login signature for a user id, CheckUser and
     * EditUserInfo keep name and icon. Signatures are a hash of the id, not real Tencent keys.
     */
    static StubServer.Reply im(StubStore s, StubServer.Req r) {
        String act = str(r.body, "Act");
        JsonObject data = r.body.getAsJsonObject("Data");
        int id = data == null ? 0 : i(data, "Id");
        JsonObject u = s.user(id);
        if (u == null) {
            return StubServer.Reply.json(obj("ErrorCode", 70107, "ErrorInfo", "用户不存在"));
        }
        switch (act) {
            case "GenUserSig":
                try {
                    byte[] h = MessageDigest.getInstance("SHA-256").digest(("im:" + id + ":" + str(u, "utoken")).getBytes(StandardCharsets.UTF_8));
                    StringBuilder sig = new StringBuilder();
                    for (int k = 0; k < 16; k++) {
                        sig.append(String.format("%02x", h[k]));
                    }
                    return StubServer.Reply.json(obj("ErrorCode", 0, "ErrorInfo", "", "TencentId", "wp_" + id, "UserSig", sig.toString()));
                } catch (Exception e) {
                    return StubServer.Reply.json(obj("ErrorCode", 1, "ErrorInfo", e.toString()));
                }
            case "CheckUser":
            case "EditUserInfo":
                synchronized (s) {
                    if (!str(data, "Name").isEmpty()) {
                        u.addProperty("im_name", str(data, "Name"));
                    }
                    if (!str(data, "Icon").isEmpty()) {
                        u.addProperty("im_icon", str(data, "Icon"));
                    }
                }
                return StubServer.Reply.json(obj("ErrorCode", 0, "ErrorInfo", "", "TencentId", "wp_" + id));
            default:
                return StubServer.Reply.json(obj("ErrorCode", 60003, "ErrorInfo", "unknown Act: " + act));
        }
    }

    /** im_share: a shared item becomes a chat message of the group (or a log for a person). */
    StubServer.Reply imShare(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        String gid = r.p("target_group_id");
        JsonObject msg = obj("seq", s.newId(), "time", StubStore.now(), "from", i(r.me, "suid"),
                "res_type", r.p("res_type"), "res_id", r.pi("res_id", 0), "text", r.p("message"));
        if (!gid.isEmpty() && !"0".equals(gid)) {
            String key = gid.startsWith("group_") ? gid : "group_" + gid;
            synchronized (s.groupMsgs) {
                s.groupMsgs.computeIfAbsent(key, k -> new ArrayList<>()).add(msg);
            }
        } else {
            s.notifyOwner(r.pi("target_suid", 0), r.me, "share", r.p("res_type"), null);
        }
        return StubServer.Reply.ok("分享成功");
    }
}
