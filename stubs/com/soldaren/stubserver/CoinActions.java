/*
 * Stand-in server, coins and tasks: the coin balance and records, tasks paid by the log actions,
 * level, medals, sign-in, the coin shop (goods, orders, wearing pendants and skins, the skin
 * packages, ad-free rights), VIP, promotions, banners, invite codes and withdrawal. Payment is not rebuilt: VIP and
 * recharge orders are created unpaid and stay unpaid unless a test calls
 * StubServer.markOrderPaid. See StubServer.
 */
package com.soldaren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import static com.soldaren.stubserver.StubStore.arr;
import static com.soldaren.stubserver.StubStore.b;
import static com.soldaren.stubserver.StubStore.i;
import static com.soldaren.stubserver.StubStore.obj;
import static com.soldaren.stubserver.StubStore.str;

class CoinActions extends StubServer.Family {
    static final int PENDANT = 2001;
    static final int SKIN = 2002;

    CoinActions(StubStore s) {
        super(s);
    }

    @Override
    StubServer.Reply handle(String type, StubServer.Req r) {
        switch (type) {
            case "get_user_ddcoin":
                return r.me == null ? needLogin() : StubServer.Reply.data(obj("ddcoin", String.valueOf(s.coins(r.me))));
            case "get_coin_record":
                return coinRecords(r);
            case "ddcoin_on_sale":
                return recharges(r);
            case "make_ddcoin_order":
            case "make_vip_order":
                return makeOrder(type, r);
            case "check_ddcoin_order":
            case "check_vip_order":
                return checkOrder(type, r);
            case "get_vip_detail":
                return vipDetail(r);
            case "cancel_renew":
                if (r.me == null) {
                    return needLogin();
                }
                r.me.addProperty("vip_renew", false);
                return StubServer.Reply.ok("已取消自动续费");
            case "get_ddcoin_task":
                return coinTasks(r);
            case "get_level_info":
                return levelInfo(r);
            case "get_medal_list":
                return medals(r);
            case "wear_medal":
                return wearMedal(r);
            case "log_got_medal":
                return StubServer.Reply.data(obj("medal_id", r.pi("medal_id", 0)));
            case "sign_in":
                return signIn(r);
            case "get_goods_section":
                return sections(r);
            case "get_goods_list":
            case "get_ddcoin_goods":
            case "get_ddcoin_goods_v2":
            case "get_original_goods":
            case "user_original_goods":
            case "get_vip_goods_list":
                return goodsList(type, r);
            case "goods_detail":
                return goodsDetail(r);
            case "ddcoin_buy_goods":
                return buy(r);
            case "ddcoin_use_goods":
                return useGoods(r);
            case "ddcoin_orders":
            case "get_active_goods":
                return orders(type, r);
            case "wear_decoration":
            case "vip_wear_decoration":
                return wear(type, r);
            case "cancel_decoration":
                return cancelWear(r);
            case "use_free_ad_right":
            case "consume_download_freead":
                return freeAd(type, r);
            case "remove_goods_item":
                return removeGoods(r);
            case "get_banner_list":
                return banners(r);
            case "get_promotions_info":
            case "get_promotions_tasks":
            case "get_promotions_reward":
            case "get_all_promotions_reward":
                return promotions(type, r);
            case "invite_code":
                return inviteCode(r);
            case "log_invite_code":
                return logInviteCode(r);
            case "author_check_deposit":
            case "withdraw_deposit":
            case "bind_withdraw_wechat":
                return withdraw(type, r);
            default:
                return logs(type, r);
        }
    }

    // ---------------------------------------------------------------- coins

    private StubServer.Reply coinRecords(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        int year = r.pi("year", 0);
        int month = r.pi("month", 0);
        int kind = r.body.has("type") ? i(r.body, "type") : -1; // the tab's kind: 1 got, 0 spent, none all
        List<JsonObject> all;
        synchronized (s) {
            all = s.coinRecords.getOrDefault(i(r.me, "suid"), new ArrayList<>()).stream().filter(rec -> {
                if (kind >= 0 && i(rec, "type") != kind) {
                    return false;
                }
                if (year <= 0) {
                    return true;
                }
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(i(rec, "time") * 1000L);
                return c.get(Calendar.YEAR) == year && (month <= 0 || c.get(Calendar.MONTH) + 1 == month);
            }).collect(Collectors.toList());
        }
        StubStore.Page<JsonObject> page = StubStore.after(all, r.pi("last_id", -1), 20);
        JsonObject data = obj("hasmore", page.hasMore, "ddcoin", String.valueOf(s.coins(r.me)));
        data.add("record", StubStore.el(page.items));
        return StubServer.Reply.data(data);
    }

    private StubServer.Reply recharges(StubServer.Req r) {
        JsonArray list = new JsonArray();
        boolean first = true;
        for (JsonElement e : arr(s.seed, "recharge")) {
            JsonObject p = e.getAsJsonObject();
            list.add(obj("id", i(p, "id"), "coin", i(p, "coin"), "real_price", str(p, "price"), "checked", first));
            first = false;
        }
        JsonObject data = obj("ddcoin", r.me == null ? "0" : String.valueOf(s.coins(r.me)));
        data.add("list", list);
        return StubServer.Reply.data(data);
    }

    private JsonObject seedItem(String key, int id) {
        for (JsonElement e : arr(s.seed, key)) {
            if (i(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * make_ddcoin_order / make_vip_order: an unpaid order and the fields a WeChat pay call takes.
     * Nothing pays it here.
     */
    private StubServer.Reply makeOrder(String type, StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        boolean vip = "make_vip_order".equals(type);
        JsonObject product = seedItem(vip ? "vip_pay" : "recharge", r.pi(vip ? "vip_pay_id" : "id", 0));
        if (product == null) {
            return StubServer.Reply.err(-1, "商品不存在");
        }
        JsonObject order = s.newOrder(r.me, vip ? "vip" : "coin", obj("product_id", i(product, "id"),
                "price", str(product, "price"), "coin", i(product, "coin"), "days", i(product, "days"),
                "pay_channel", r.p("pay_channel")));
        String id = str(order, "order_id");
        return StubServer.Reply.data(obj("order_id", id, "vip_order_id", id, "appid", "stub", "partnerid", "stub",
                "prepayid", "prepay_" + id, "package", "Sign=WXPay", "noncestr", id.hashCode(),
                "timestamp", String.valueOf(StubStore.now()), "sign", Integer.toHexString(id.hashCode()),
                "price", str(product, "price")));
    }

    /** check_*_order: status 0 once paid (test hook only), else 1 (waiting). */
    private StubServer.Reply checkOrder(String type, StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        String id = r.p("check_vip_order".equals(type) ? "vip_order_id" : "order_id");
        JsonObject order;
        synchronized (s) {
            order = s.orders.get(id);
        }
        if (order == null || i(order, "suid") != i(r.me, "suid")) {
            return StubServer.Reply.err(-1, "订单不存在");
        }
        JsonObject data = obj("status", i(order, "status"), "order_id", id, "ddcoin", String.valueOf(s.coins(r.me)),
                "inc_coin", i(order, "status") == 0 ? str(order, "inc_coin") : "");
        data.add("vip_info", s.vipInfo(r.me));
        data.add("vip_rights", vipRights());
        return StubServer.Reply.data(data);
    }

    private JsonArray vipRights() {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(s.seed, "vip_rights")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("icon", s.mediaUrl("vipright", i(v, "action"), 96, 96));
            v.addProperty("detail_icon", s.mediaUrl("vipright", 100 + i(v, "action"), 360, 200));
            out.add(v);
        }
        return out;
    }

    private StubServer.Reply vipDetail(StubServer.Req r) {
        JsonArray pays = new JsonArray();
        for (JsonElement e : arr(s.seed, "vip_pay")) {
            JsonObject p = e.getAsJsonObject();
            pays.add(obj("id", i(p, "id"), "desp", str(p, "desp"), "price", i(p, "price"), "renew", b(p, "renew"),
                    "discount", false, "special_discount", false, "reward", false));
        }
        JsonObject data = new JsonObject();
        data.add("pay_data", pays);
        data.add("reward_data", vipRights());
        if (r.me != null) {
            data.add("vip_info", s.vipInfo(r.me));
        }
        return StubServer.Reply.data(data);
    }

    // ---------------------------------------------------------------- tasks, level, medals

    /** action is the code the task's button hands to TaskHelper; tag_action the logged action that credits it. */
    private JsonObject taskJson(JsonObject t, JsonObject u) {
        int action = i(t, "action");
        int done = u == null ? 0 : s.taskCounts.getOrDefault(i(u, "suid") + ":" + i(t, "tag_action") + ":" + StubStore.today(), 0);
        int max = Math.max(1, i(t, "max_time"));
        return obj("id", i(t, "id"), "name", str(t, "name"), "intro", str(t, "intro"), "icon", s.mediaUrl("task", action, 96, 96),
                "action", action, "btn_title", done >= max ? "已完成" : str(t, "btn_title"), "coin", i(t, "coin"),
                "pre_exp_count", i(t, "exp"), "do_time", Math.min(done, max), "max_time", max, "prompt", str(t, "intro"),
                "enabled", done < max, "show_progress", max > 1, "repeat", str(t, "repeat"), "is_task_finish", done >= max);
    }

    private StubServer.Reply coinTasks(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        JsonArray sections = new JsonArray();
        synchronized (s) {
            for (String repeat : new String[]{"day", "none"}) {
                JsonArray tasks = new JsonArray();
                for (JsonElement e : arr(s.seed, "tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    if (i(t, "coin") > 0 && repeat.equals(str(t, "repeat"))) {
                        tasks.add(taskJson(t, r.me));
                    }
                }
                JsonObject sec = obj("name", "day".equals(repeat) ? "每日任务" : "新手任务");
                sec.add("tasks", tasks);
                sections.add(sec);
            }
        }
        JsonObject data = obj("ddcoin", String.valueOf(s.coins(r.me)));
        data.add("tasks", sections);
        return StubServer.Reply.data(data);
    }

    private StubServer.Reply levelInfo(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        JsonArray tasks = new JsonArray();
        synchronized (s) {
            for (JsonElement e : arr(s.seed, "tasks")) {
                tasks.add(taskJson(e.getAsJsonObject(), r.me));
            }
        }
        JsonObject data = obj("reward_coin", String.valueOf(i(s.levelInfo(r.me), "level") * 10));
        data.add("lv_info", s.levelInfo(r.me));
        data.add("tasks", tasks);
        return StubServer.Reply.data(data);
    }

    private StubServer.Reply medals(StubServer.Req r) {
        JsonArray groups = new JsonArray();
        int got = 0;
        int total = 0;
        synchronized (s) {
            for (JsonElement ge : arr(s.seed, "medal_groups")) {
                JsonObject g = ge.getAsJsonObject();
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(s.seed, "medals")) {
                    JsonObject m = e.getAsJsonObject();
                    if (i(m, "group") == i(g, "id")) {
                        JsonObject mj = s.medalJson(r.me, m);
                        got += b(mj, "is_got") ? 1 : 0;
                        total++;
                        list.add(mj);
                    }
                }
                JsonObject o = obj("name", str(g, "name"));
                o.add("medal_list", list);
                groups.add(o);
            }
        }
        JsonObject data = obj("get_medal_count", got, "total_medal_count", total);
        data.add("medal_list", groups);
        return StubServer.Reply.data(data);
    }

    private StubServer.Reply wearMedal(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        JsonArray ids = new JsonArray();
        synchronized (s) {
            for (Integer id : StubStore.ints(arr(r.body, "medal_ids"))) {
                for (JsonElement e : arr(s.seed, "medals")) {
                    JsonObject m = e.getAsJsonObject();
                    if (i(m, "id") == id && b(s.medalJson(r.me, m), "is_got") && ids.size() < 3) {
                        ids.add(id);
                    }
                }
            }
            r.me.add("wear_medal_ids", ids);
        }
        return StubServer.Reply.ok("佩戴成功");
    }

    private StubServer.Reply signIn(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            String today = StubStore.today();
            if (today.equals(str(r.me, "last_sign_day"))) {
                return StubServer.Reply.err(-1, "今天已经签到过了");
            }
            r.me.addProperty("last_sign_day", today);
            r.me.addProperty("sign_days", i(r.me, "sign_days") % 7 + 1);
            return StubServer.Reply.data(s.doTask(r.me, 1001));
        }
    }

    // ---------------------------------------------------------------- goods

    private JsonObject goodsJson(JsonObject g, JsonObject u) {
        int id = i(g, "id");
        int type = i(g, "type");
        boolean vipUser = u != null && b(s.vipInfo(u), "is_vip");
        int price = i(g, "price");
        int real = vipUser && i(g, "vip_price") > 0 ? i(g, "vip_price") : price;
        boolean owned = u != null && ownedOrders(u).stream().anyMatch(o -> i(o, "goods_id") == id);
        long sold;
        synchronized (s) {
            sold = s.orders.values().stream().filter(o -> "goods".equals(str(o, "kind")) && i(o, "goods_id") == id).count();
        }
        JsonObject o = obj("id", id, "goods_id", String.valueOf(id), "type", type, "name", str(g, "name"),
                "icon", s.mediaUrl("goods", id, 120, 120), "big_icon", s.mediaUrl("goods", id, 360, 360),
                "content", type == SKIN ? "http://" + s.host() + "/media/skin/" + id + ".zip"
                        : type == PENDANT ? s.mediaUrl("pendant", id, 160, 160) : str(g, "content"),
                "desp", str(g, "content"), "attention", str(g, "attention"),
                "price", String.valueOf(price), "real_price", String.valueOf(real), "discount", real < price ? real * 10 / Math.max(1, price) : 10,
                "sales", i(g, "sales") + sold, "extra_info", "", "detail_text", str(g, "content"), "pendant_reward", "",
                "bg_color", "#ffffff", "is_new", StubStore.now() - i(g, "time") < 7 * 86400, "is_hot", i(g, "sales") + sold > 100,
                "is_free", price == 0, "is_owned", owned, "is_original", b(g, "original"),
                "is_vip", b(g, "vip_only") || i(g, "vip_price") > 0,
                "vip_only", b(g, "vip_only"), "vip_discount", i(g, "vip_price") > 0, "buy_more", type < 2000,
                "is_promotions", false, "is_got_promotions", false);
        JsonArray previews = new JsonArray();
        previews.add(s.mediaUrl("goods", id, 360, 640));
        o.add("images", previews);
        o.add("previews", previews);
        if (i(g, "author") > 0) {
            o.add("user", s.simpleUser(s.user(i(g, "author")), u));
        }
        return o;
    }

    private List<JsonObject> goodsWhere(java.util.function.Predicate<JsonObject> p) {
        synchronized (s) {
            return s.goods.values().stream().filter(p).sorted((a, b) -> i(a, "id") - i(b, "id")).collect(Collectors.toList());
        }
    }

    private StubServer.Reply sections(StubServer.Req r) {
        int category = r.pi("category", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(s.seed, "goods_sections")) {
            JsonObject sec = e.getAsJsonObject();
            if (category <= 0 || i(sec, "category") == category) {
                out.add(obj("id", i(sec, "id"), "name", str(sec, "name"), "category", i(sec, "category")));
            }
        }
        return StubServer.Reply.data(obj("sections", out));
    }

    private StubServer.Reply goodsList(String type, StubServer.Req r) {
        int pg = r.pi("pg", 0);
        List<JsonObject> list;
        switch (type) {
            case "get_goods_list": {
                int section = r.pi("section", 0);
                int category = r.pi("category", 0);
                // a category of thousands (1000: the ad-free passes) holds the types 1001, 1002, ...
                list = goodsWhere(g -> (section <= 0 || i(g, "section") == section) && (category <= 0 || i(g, "type") == category
                        || category % 1000 == 0 && i(g, "type") / 1000 == category / 1000));
                StubStore.Page<JsonObject> page = StubStore.page(list, pg, 20);
                JsonArray a = new JsonArray();
                page.items.forEach(g -> a.add(goodsJson(g, r.me)));
                JsonObject data = obj("hasmore", page.hasMore);
                data.add("goods", a);
                return StubServer.Reply.data(data);
            }
            case "get_ddcoin_goods": {
                JsonArray groups = new JsonArray();
                for (JsonElement e : arr(s.seed, "goods_sections")) {
                    JsonObject sec = e.getAsJsonObject();
                    JsonArray a = new JsonArray();
                    goodsWhere(g -> i(g, "section") == i(sec, "id")).forEach(g -> a.add(goodsJson(g, r.me)));
                    JsonObject o = obj("id", i(sec, "id"), "name", str(sec, "name"), "type", i(sec, "category"));
                    o.add("goods", a);
                    groups.add(o);
                }
                JsonObject data = obj("ddcoin", r.me == null ? "0" : String.valueOf(s.coins(r.me)));
                data.add("goods_list", groups);
                return StubServer.Reply.data(data);
            }
            case "get_original_goods":
                list = goodsWhere(g -> b(g, "original"));
                break;
            case "user_original_goods": {
                int author = r.pi("author", 0);
                list = goodsWhere(g -> b(g, "original") && i(g, "author") == author);
                break;
            }
            case "get_vip_goods_list":
                list = goodsWhere(g -> b(g, "vip_only"));
                break;
            default:
                list = goodsWhere(g -> true);
                break;
        }
        StubStore.Page<JsonObject> page = StubStore.page(list, pg, 20);
        JsonArray a = new JsonArray();
        page.items.forEach(g -> a.add(goodsJson(g, r.me)));
        JsonObject data = obj("hasmore", page.hasMore);
        if (r.me != null) {
            data.addProperty("ddcoin", String.valueOf(s.coins(r.me)));
        }
        data.add("goods_list", a);
        return StubServer.Reply.data(data);
    }

    /**
     * /media/skin/{goods id}.zip: the skin package SkinDownloadTask unpacks, as SkinUtils.checkSkinSafe
     * and SkinDataParser read it: config.tmp (the seed's skin_config, each palette role replaced by
     * the goods' colour) and icon/{name}.png, a picture in its palette colour for each skin_icons
     * name. Null for no skin goods.
     */
    static byte[] skinZip(StubStore s, int id) {
        JsonObject g = s.goods.get(id);
        if (g == null || i(g, "type") != SKIN) {
            return null;
        }
        JsonObject palette = g.getAsJsonObject("palette");
        JsonObject config = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("skin_config").entrySet()) {
            String role = e.getValue().getAsString();
            config.add(e.getKey(), palette.has(role) ? palette.get(role) : e.getValue());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            AeTemplatePackage.put(zip, "config.tmp", config.toString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("skin_icons").entrySet()) {
                int rgb = Integer.parseInt(palette.get(e.getValue().getAsString()).getAsString().substring(1), 16);
                AeTemplatePackage.put(zip, "icon/" + e.getKey() + ".png", StubServer.png(96, 96, rgb, rgb));
            }
        } catch (IOException e) {
            // writes to memory only
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private StubServer.Reply goodsDetail(StubServer.Req r) {
        JsonObject g = s.goods.get(r.pi("goods_id", 0));
        if (g == null) {
            return StubServer.Reply.err(-1, "商品不存在");
        }
        return StubServer.Reply.data(obj("goods", goodsJson(g, r.me)));
    }

    private List<JsonObject> ownedOrders(JsonObject u) {
        synchronized (s) {
            return s.orders.values().stream().filter(o -> "goods".equals(str(o, "kind")) && i(o, "suid") == i(u, "suid"))
                    .sorted((a, b) -> i(b, "time") - i(a, "time")).collect(Collectors.toList());
        }
    }

    /** OrderData form of a goods order. */
    private JsonObject orderJson(JsonObject o, JsonObject u) {
        JsonObject g = s.goods.get(i(o, "goods_id"));
        JsonObject out = g == null ? new JsonObject() : goodsJson(g, u);
        out.addProperty("id", str(o, "order_id"));
        out.addProperty("goods_id", String.valueOf(i(o, "goods_id")));
        out.addProperty("time", i(o, "time"));
        out.addProperty("buy_count", i(o, "buy_count"));
        out.addProperty("remain", i(o, "remain"));
        out.addProperty("is_used", b(o, "used"));
        out.addProperty("ddcoin", String.valueOf(s.coins(u)));
        out.addProperty("price", String.valueOf(i(o, "paid")));
        return out;
    }

    /** ddcoin_buy_goods: pays with coins; count rights are granted at once, day rights on use. */
    private StubServer.Reply buy(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        JsonObject g = s.goods.get(r.pi("goodsid", 0));
        if (g == null) {
            return StubServer.Reply.err(-1, "商品不存在");
        }
        int count = Math.max(1, r.pi("buy_count", 1));
        int type = i(g, "type");
        JsonObject out;
        synchronized (s) {
            if (b(g, "vip_only") && !b(s.vipInfo(r.me), "is_vip")) {
                return StubServer.Reply.err(-5, "该商品仅限VIP购买");
            }
            if ((type == PENDANT || type == SKIN) && ownedOrders(r.me).stream().anyMatch(o -> i(o, "goods_id") == i(g, "id"))) {
                return StubServer.Reply.err(-6, "已经拥有该商品");
            }
            int unit = b(s.vipInfo(r.me), "is_vip") && i(g, "vip_price") > 0 ? i(g, "vip_price") : i(g, "price");
            int cost = unit * count;
            if (s.coins(r.me) < cost) {
                return StubServer.Reply.err(-4, "哆币不足");
            }
            if (cost > 0) {
                s.addCoins(r.me, -cost, "购买" + str(g, "name"), type);
            }
            int amount = i(g, "amount") * count;
            JsonObject order = s.newOrder(r.me, "goods", obj("goods_id", i(g, "id"), "buy_count", count, "paid", cost,
                    "remain", amount, "used", false));
            order.addProperty("status", 0);
            out = orderJson(order, r.me);
            switch (type) {
                case 1002:
                    StubStore.inc(r.me, "original_free_ad_times", amount);
                    out.addProperty("original_free_ad_times", i(r.me, "original_free_ad_times"));
                    break;
                case 1003:
                    StubStore.inc(r.me, "download_free_ad_times", amount);
                    out.addProperty("download_free_ad_times", i(r.me, "download_free_ad_times"));
                    break;
                case 1005:
                    StubStore.inc(r.me, "batch_set_ad_times", amount);
                    out.addProperty("batch_set_ad_times", i(r.me, "batch_set_ad_times"));
                    break;
                default:
                    break;
            }
        }
        return StubServer.Reply.data(out);
    }

    /** ddcoin_use_goods: starts a day right (no ads until the returned timestamp). */
    private StubServer.Reply useGoods(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            JsonObject o = s.orders.get(r.p("orderid"));
            if (o == null || i(o, "suid") != i(r.me, "suid")) {
                return StubServer.Reply.err(-1, "订单不存在");
            }
            if (b(o, "used")) {
                return StubServer.Reply.err(-1, "已经使用过了");
            }
            JsonObject g = s.goods.get(i(o, "goods_id"));
            int type = g == null ? 0 : i(g, "type");
            String field = type == 1001 ? "native_free_ad_timestamp" : type == 1004 ? "download_free_ad_timestamp" : "";
            if (field.isEmpty()) {
                return StubServer.Reply.err(-1, "该商品无需使用");
            }
            long until = Math.max(StubStore.now(), i(r.me, field)) + 86400L * Math.max(1, i(o, "remain"));
            r.me.addProperty(field, until);
            o.addProperty("used", true);
            return StubServer.Reply.data(obj(field, until));
        }
    }

    private static String orderKey(int type) {
        switch (type) {
            case PENDANT:
                return "head_pendant";
            case SKIN:
                return "theme";
            case 1001:
                return "native_ad_order";
            case 1002:
                return "original_ad_order";
            case 1003:
                return "download_ad_order";
            case 1004:
                return "download_ad_day_order";
            case 1005:
                return "batch_ad_order";
            default:
                return "order_" + type;
        }
    }

    private StubServer.Reply orders(String type, StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        int orderType = r.pi("order_type", 0);
        if ("get_active_goods".equals(type)) {
            return StubServer.Reply.data(orderSection(r, orderType));
        }
        JsonObject data = new JsonObject();
        // 1000 asks for every ad-free kind at once, one section each
        int[] types = orderType == 1000 ? new int[]{1001, 1002, 1003, 1004, 1005} : new int[]{orderType};
        for (int t : types) {
            data.add(orderKey(t), orderSection(r, t));
        }
        return StubServer.Reply.data(data);
    }

    /** One kind of the user's orders: name, what is left (count or end time), orders, hasmore. */
    private JsonObject orderSection(StubServer.Req r, int orderType) {
        List<JsonObject> mine = ownedOrders(r.me).stream().filter(o -> {
            JsonObject g = s.goods.get(i(o, "goods_id"));
            return g != null && (orderType <= 0 || i(g, "type") == orderType);
        }).collect(Collectors.toList());
        StubStore.Page<JsonObject> page = StubStore.page(mine, r.pi("pg", 0), r.pi("pc", 20));
        JsonArray a = new JsonArray();
        page.items.forEach(o -> a.add(orderJson(o, r.me)));
        String left = orderType == 1001 ? "native_free_ad_timestamp" : orderType == 1002 ? "original_free_ad_times"
                : orderType == 1003 ? "download_free_ad_times" : orderType == 1004 ? "download_free_ad_timestamp"
                : orderType == 1005 ? "batch_set_ad_times" : "";
        String name = "";
        for (JsonObject g : goodsWhere(g -> i(g, "type") == orderType)) {
            name = str(g, "name");
        }
        JsonObject sec = obj("hasmore", page.hasMore, "name", name, "remain", left.isEmpty() ? 0 : i(r.me, left));
        sec.add("orders", a);
        return sec;
    }

    /** wear_decoration (an owned order) / vip_wear_decoration (a VIP goods id): pendant or skin. */
    private StubServer.Reply wear(String type, StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            JsonObject order;
            if ("vip_wear_decoration".equals(type)) {
                if (!b(s.vipInfo(r.me), "is_vip")) {
                    return StubServer.Reply.err(-5, "VIP专享");
                }
                JsonObject g = s.goods.get(r.pi("goods_id", 0));
                if (g == null) {
                    return StubServer.Reply.err(-1, "商品不存在");
                }
                order = s.newOrder(r.me, "goods", obj("goods_id", i(g, "id"), "buy_count", 1, "paid", 0, "remain", 0, "used", true));
                order.addProperty("status", 0);
            } else {
                order = s.orders.get(r.p("orderid"));
                if (order == null || i(order, "suid") != i(r.me, "suid")) {
                    return StubServer.Reply.err(-1, "订单不存在");
                }
            }
            JsonObject g = s.goods.get(i(order, "goods_id"));
            JsonObject out = orderJson(order, r.me);
            if (i(g, "type") == PENDANT) {
                r.me.addProperty("head_pendant", s.mediaUrl("pendant", i(g, "id"), 160, 160));
                r.me.addProperty("head_pendant_goodsid", i(g, "id"));
                r.me.addProperty("head_pendant_name", str(g, "name"));
                r.me.add("wear_head_pendant", out);
            } else if (i(g, "type") == SKIN) {
                r.me.add("theme", out);
            } else {
                return StubServer.Reply.err(-1, "该商品不能佩戴");
            }
            return StubServer.Reply.data(out);
        }
    }

    private StubServer.Reply cancelWear(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            if (r.pi("order_type", 0) == PENDANT) {
                r.me.addProperty("head_pendant", "");
                r.me.addProperty("head_pendant_goodsid", 0);
                r.me.addProperty("head_pendant_name", "");
                r.me.remove("wear_head_pendant");
            } else {
                r.me.remove("theme");
            }
        }
        return StubServer.Reply.ok("已取消");
    }

    /** use_free_ad_right starts a download day right; consume_download_freead spends one count. */
    private StubServer.Reply freeAd(String type, StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            if ("use_free_ad_right".equals(type)) {
                if (i(r.me, "download_free_ad_timestamp") > StubStore.now()) {
                    return StubServer.Reply.data(obj("download_free_ad_timestamp", i(r.me, "download_free_ad_timestamp")));
                }
                JsonObject day = ownedOrders(r.me).stream().filter(o -> !b(o, "used") && s.goods.containsKey(i(o, "goods_id"))
                        && i(s.goods.get(i(o, "goods_id")), "type") == 1004).findFirst().orElse(null);
                if (day == null) {
                    r.me.addProperty("download_free_ad_timestamp", 0);
                    return StubServer.Reply.err(20055, "没有可用的免广告权益");
                }
                day.addProperty("used", true);
                long until = StubStore.now() + 86400L * Math.max(1, i(day, "remain"));
                r.me.addProperty("download_free_ad_timestamp", until);
                return StubServer.Reply.data(obj("download_free_ad_timestamp", until));
            }
            String which = r.p("free_ad_type");
            String field = which.contains("batch") ? "batch_set_ad_times" : "download_free_ad_times";
            if (i(r.me, field) <= 0) {
                return StubServer.Reply.err(20055, "免广告次数已用完");
            }
            StubStore.inc(r.me, field, -1);
            return StubServer.Reply.data(obj("download_free_ad_times", i(r.me, "download_free_ad_times"),
                    "batch_set_ad_times", i(r.me, "batch_set_ad_times")));
        }
    }

    private StubServer.Reply removeGoods(StubServer.Req r) {
        if (r.me == null || i(r.me, "admin") != 1) {
            return StubServer.Reply.err(-2, "NO administrator!");
        }
        synchronized (s) {
            return s.goods.remove(r.pi("goods_id", 0)) == null ? StubServer.Reply.err(-1, "商品不存在") : StubServer.Reply.ok("");
        }
    }

    // ---------------------------------------------------------------- promotions, banners, invite, withdraw

    private StubServer.Reply banners(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(s.seed, "banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("icon", s.mediaUrl("banner", i(b, "id"), 720, 300));
            out.add(b);
        }
        return StubServer.Reply.data(obj("home_banner", out));
    }

    private StubServer.Reply promotions(String type, StubServer.Req r) {
        JsonObject p = arr(s.seed, "promotions").size() > 0 ? arr(s.seed, "promotions").get(0).getAsJsonObject() : null;
        if (p == null) {
            return StubServer.Reply.err(-1, "当前没有活动");
        }
        int pid = i(p, "id");
        String gotKey = "promo_got_" + pid;
        switch (type) {
            case "get_promotions_info":
                return StubServer.Reply.data(obj("id", pid, "title", str(p, "title"), "desp", str(p, "desp"),
                        "icon", s.mediaUrl("promo", pid, 96, 96), "banner", s.mediaUrl("promo", 100 + pid, 720, 300),
                        "has_get_reward", r.me != null && arr(r.me, gotKey).size() > 0));
            case "get_promotions_tasks": {
                // a guest sees the tasks with no progress; action is the screen, tag_action the crediting code
                JsonArray tasks = new JsonArray();
                for (JsonElement e : arr(p, "tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    int done = s.medalProgress(r.me, t);
                    boolean got = r.me != null && StubStore.ints(arr(r.me, gotKey)).contains(i(t, "id"));
                    JsonObject o = obj("id", i(t, "id"), "title", str(t, "title"), "desp", str(t, "desp"),
                            "achieved_count", done >= i(t, "count") ? 1 : 0, "is_achieved", done >= i(t, "count"), "is_got", got,
                            "extra_reward", false, "relation", "and");
                    o.add("operates", StubStore.el(List.of(obj("title", str(t, "title"), "btn_title", str(t, "btn_title"),
                            "action", i(t, "action"), "action_content", "", "do_times", Math.min(done, i(t, "count")),
                            "need_times", i(t, "count")))));
                    String name = i(t, "coin") + "多多币";
                    o.add("reward_list", StubStore.el(List.of(obj("reward_type", "simple", "reward_name", name, "content",
                            obj("reward_type", 1002, "name", name, "icon", s.mediaUrl("coin", 1002, 96, 96)).toString()))));
                    tasks.add(o);
                }
                return StubServer.Reply.data(obj("task_list", tasks));
            }
            default: {
                if (r.me == null) {
                    return needLogin();
                }
                int only = r.pi("promotions_task_id", 0);
                JsonArray rewards = new JsonArray();
                synchronized (s) {
                    JsonArray got = arr(r.me, gotKey);
                    for (JsonElement e : arr(p, "tasks")) {
                        JsonObject t = e.getAsJsonObject();
                        if ((only > 0 && i(t, "id") != only) || StubStore.ints(got).contains(i(t, "id"))
                                || s.medalProgress(r.me, t) < i(t, "count")) {
                            continue;
                        }
                        got.add(i(t, "id"));
                        s.addCoins(r.me, i(t, "coin"), str(t, "title"), 9);
                        rewards.add(obj("type", "coin", "content", obj("ddcoin", String.valueOf(s.coins(r.me)),
                                "inc_coin", String.valueOf(i(t, "coin"))).toString()));
                    }
                    r.me.add(gotKey, got);
                }
                if (rewards.size() == 0) {
                    return StubServer.Reply.err(-1, "没有可领取的奖励");
                }
                return StubServer.Reply.data(obj("reward_list", rewards, "ddcoin", String.valueOf(s.coins(r.me))));
            }
        }
    }

    private StubServer.Reply inviteCode(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        String code = Integer.toString(i(r.me, "suid"), 36).toUpperCase();
        return StubServer.Reply.data(obj("invite_code", code, "coin", i(s.seed, "invite_coin"),
                "url", "http://" + s.host() + "/invite/" + code));
    }

    private StubServer.Reply logInviteCode(StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        String code = r.p("invite_code").trim();
        JsonObject inviter = null;
        try {
            inviter = s.user(Integer.parseInt(code, 36));
        } catch (Exception ignored) {
            // not a code of this server
        }
        if (inviter == null || inviter == r.me) {
            return StubServer.Reply.err(-1, "邀请码无效");
        }
        synchronized (s) {
            if (!str(r.me, "invite_suid").isEmpty()) {
                return StubServer.Reply.err(-1, "已经填写过邀请码");
            }
            r.me.addProperty("invite_suid", String.valueOf(i(inviter, "suid")));
            s.addCoins(inviter, i(s.seed, "invite_coin"), "邀请好友", 8);
        }
        return StubServer.Reply.data(obj("invite_suid", String.valueOf(i(inviter, "suid"))));
    }

    /**
     * author_check_deposit gives the withdrawable amount (from the author's coins); the bind and
     * withdraw calls are read raw by the app (err/prompt). No money moves.
     */
    private StubServer.Reply withdraw(String type, StubServer.Req r) {
        if (r.me == null) {
            return needLogin();
        }
        synchronized (s) {
            int amt = s.coins(r.me) / 100;
            if (!"author_check_deposit".equals(type) && r.pi("transcode", -1) != i(r.me, "transcode")) {
                // any code is accepted, but it has to belong to the last request_verify_code
                return StubServer.Reply.err(581, "验证码已过期，请重新获取");
            }
            switch (type) {
                case "author_check_deposit":
                    return StubServer.Reply.data(obj("amt", amt, "real_amt", amt));
                case "bind_withdraw_wechat": {
                    JsonObject wx = r.body.getAsJsonObject("wechat");
                    if (wx == null || str(wx, "openid").isEmpty()) {
                        return StubServer.Reply.err(-1, "微信授权失败");
                    }
                    r.me.add("withdraw_wechat", wx);
                    return StubServer.Reply.ok("绑定成功");
                }
                default: {
                    if (!r.me.has("withdraw_wechat")) {
                        return StubServer.Reply.err(-1, "请先绑定微信");
                    }
                    int ammount = r.pi("ammount", 0);
                    if (ammount <= 0 || ammount > s.coins(r.me)) {
                        return StubServer.Reply.err(-4, "可提现金额不足");
                    }
                    s.addCoins(r.me, -ammount, "提现", 7);
                    return StubServer.Reply.json(obj("err", 0, "prompt", "提现申请已提交", "ddcoin", String.valueOf(s.coins(r.me))));
                }
            }
        }
    }

    // ---------------------------------------------------------------- logs

    /**
     * Statistic and task logs: counters of the item go up, the day's task is paid through
     * doTask when the action has one, and every call is kept in the store's log.
     */
    private StubServer.Reply logs(String type, StubServer.Req r) {
        int task = 0;
        JsonObject item = null;
        String counter = null;
        int id = r.pi("id", 0);
        switch (type) {
            case "watch_videoreward_done":
                task = 1021;
                break;
            case "loginstalldesktop":
                task = 1003;
                break;
            case "logset":
                task = 1004;
                item = s.media.get(id);
                counter = "set";
                break;
            case "logvideowp": {
                String act = r.q("act");
                item = s.media.get(id);
                task = "set".equals(act) ? 1005 : "down".equals(act) ? 1009 : 0;
                counter = "set".equals(act) ? "set" : "down".equals(act) ? "down" : "view";
                break;
            }
            case "loglockscreen":
                task = 1006;
                item = s.media.get(r.pi(r.has("vid") ? "vid" : "id", 0));
                counter = "set";
                break;
            case "log_set_callshow":
                task = 1007;
                item = s.media.get(r.pi(r.has("vid") ? "vid" : "pid", 0));
                counter = "set";
                break;
            case "log_real_download":
                task = 1008;
                item = s.media.get(id);
                counter = "down";
                break;
            case "logdownload":
                item = s.media.get(id);
                counter = "down";
                break;
            case "logfavorate":
                item = s.media.get(id);
                counter = "collect";
                break;
            case "loggif":
                item = s.media.get(id);
                counter = "share".equals(r.q("act")) ? "share" : "down".equals(r.q("act")) ? "down" : "view";
                break;
            case "logsendim":
                task = 1018;
                break;
            case "logsharev2": {
                String res = r.p("res_type");
                task = "comment".equals(res) ? 1010 : "pic".equals(res) ? 1011 : "video".equals(res) ? 1012
                        : "post".equals(res) ? 1013 : "album".equals(res) ? 1014 : 1020;
                item = s.item(res, r.pi("res_id", 0));
                counter = "share";
                if (item != null) {
                    s.notifyOwner(i(item, "suid"), r.me, "share", res, null);
                }
                break;
            }
            case "logpost":
                item = s.posts.get(r.pi("postid", 0));
                counter = "view".equals(r.q("act")) ? "view" : r.q("act");
                break;
            case "logcmt":
                item = s.comments.get(r.pi("cmtid", 0));
                counter = "view".equals(r.q("act")) ? "view" : r.q("act");
                break;
            case "album_click":
            case "album_collect":
                item = s.albums.get(r.pi("aid", 0));
                counter = "album_click".equals(type) ? "view" : "collect";
                break;
            case "logclicktl":
                item = s.topics.get(r.pi("tlid", 0));
                counter = "view";
                break;
            case "logvp":
                counter = r.q("act");
                break;
            case "log_vip_page_show":
            case "stat_click_list_item":
            case "log_class_label":
            case "logvideoplayfailed":
            case "ad_stat":
            case "logbdsearch":
            case "logbdresult":
            case "logplugin":
            case "click_goods":
                break;
            default:
                return null;
        }
        s.log(type, r.all());
        if (item != null && counter != null && !counter.isEmpty()) {
            synchronized (s) {
                StubStore.inc(item, counter, 1);
            }
        }
        if (task > 0) {
            JsonObject done = s.doTask(r.me, task);
            // a guest's log still counts; it just earns nothing
            return StubServer.Reply.data(done != null ? done : obj("exp", 0, "do_time", 0, "max_time", 0));
        }
        return StubServer.Reply.ok("");
    }
}
