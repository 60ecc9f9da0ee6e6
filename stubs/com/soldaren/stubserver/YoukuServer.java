/*
 * Stand-in for the Youku video module's feed server (/bama/service/s.php), which cannot be
 * reached: the channel list, each channel's short video feed, the recommendations shown under a
 * playing video, and the data reports. Also the pictures, ad pages and ad tracking addresses the
 * feed names. A small local server on 127.0.0.1 (com.sun.net.httpserver). Its data: youku_seed.json
 * beside this class (channels, uploaders, videos, ads) plus what the app reports while it runs,
 * kept in memory (reports()).
 *
 * Start from a test:   YoukuServer s = YoukuServer.start(0).applyToApp(); ... s.stop();
 * Start alone:         java ... com.soldaren.stubserver.YoukuServer [port]
 * Point the app at it: the setting "youku.server.host" (system property, "127.0.0.1:port"), read
 *                      by com.soldaren.youku.AppDepend for the server's base url.
 */
package com.soldaren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YoukuServer {
    /** The app's setting naming the Youku feed server's host (com.soldaren.youku.AppDepend). */
    public static final String HOST_PROPERTY = "youku.server.host";
    /** The feed's "error" value for success (the app's converters accept only 1). */
    private static final int OK = 1;

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject seed;
    /** Every report the app sent: the query parameters, plus "path". */
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    private YoukuServer(HttpServer http) throws IOException {
        this.http = http;
        this.pool = Executors.newFixedThreadPool(4);
        this.seed = loadSeed();
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static YoukuServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        YoukuServer s = new YoukuServer(http);
        http.start();
        return s;
    }

    /** Points the app's setting at this server. */
    public YoukuServer applyToApp() {
        System.setProperty(HOST_PROPERTY, host());
        return this;
    }

    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** What the app reported so far, oldest first. */
    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8087;
        YoukuServer s = start(port);
        System.out.println("youku stub server at http://" + s.host() + "/bama/service/s.php");
        System.out.println("point the app at it with -D" + HOST_PROPERTY + "=" + s.host());
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = YoukuServer.class.getResourceAsStream("youku_seed.json")) {
            if (in == null) {
                throw new IOException("youku_seed.json not found");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/bama/service/")) {
                body = api(path, q).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/bama/track")) {
                report(path, q);
                body = "ok".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.startsWith("/bama/ad/")) {
                body = adPage(path).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/media/youku/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                body = StubServer.png(160, 90, Math.abs(name.hashCode()) % 1000);
                type = "image/png";
            } else {
                status = 404;
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (Exception e) {
            body = envelope(-500, "stub server error: " + e, null).toString().getBytes(StandardCharsets.UTF_8);
        }
        StubServer.send(ex, status, type, body);
    }

    private JsonObject api(String path, Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        switch (type) {
            case "get_youku_channel_list":
                return envelope(OK, "", seed.getAsJsonArray("channels"));
            case "get_youku_feed_list":
                return envelope(OK, "", feed(intOf(q.get("channel_key"), 0), null, intOf(q.get("pg"), 1), intOf(q.get("ps"), 10)));
            case "get_youku_recomment_list": {
                JsonObject video = video(q.get("vid"));
                if (video == null) {
                    return envelope(0, "no such video", null);
                }
                return envelope(OK, "", feed(video.get("channel_key").getAsInt(), q.get("vid"), intOf(q.get("pg"), 1), intOf(q.get("ps"), 10)));
            }
            case "youku_data_report":
                report(path, q);
                return envelope(OK, "", null);
            default:
                // reports sent to the base url (event data with eid) carry no type
                if (q.containsKey("eid")) {
                    report(path, q);
                    return envelope(OK, "", null);
                }
                return envelope(0, "unknown type " + type, null);
        }
    }

    private void report(String path, Map<String, String> q) {
        Map<String, String> r = new LinkedHashMap<>(q);
        r.put("path", path);
        reports.add(r);
    }

    private static JsonObject envelope(int error, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    private JsonObject video(String vid) {
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("vid").getAsString().equals(vid)) {
                return v;
            }
        }
        return null;
    }

    /**
     * One page (pg from 1) of a channel's videos, newest first; with exceptVid, the channel's
     * other videos (the recommendations under that video). A channel's ads go after their
     * position in the first page.
     */
    private JsonObject feed(int channelKey, String exceptVid, int pg, int ps) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("channel_key").getAsInt() == channelKey && !v.get("vid").getAsString().equals(exceptVid)) {
                list.add(v);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("publishTime").getAsLong(), a.get("publishTime").getAsLong()));
        int from = Math.max(0, (Math.max(1, pg) - 1) * ps);
        int to = Math.min(list.size(), from + ps);
        JsonArray components = new JsonArray();
        for (int i = from; i < to; i++) {
            components.add(videoComponent(list.get(i)));
            if (pg <= 1 && exceptVid == null) {
                for (JsonElement a : seed.getAsJsonArray("ads")) {
                    JsonObject ad = a.getAsJsonObject();
                    if (ad.get("channel_key").getAsInt() == channelKey && ad.get("after").getAsInt() == i + 1) {
                        components.add(adComponent(ad, channelKey, i));
                    }
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("hasNext", to < list.size());
        result.add("components", components);
        return result;
    }

    private JsonObject videoComponent(JsonObject v) {
        String vid = v.get("vid").getAsString();
        JsonObject uploaderSeed = seed.getAsJsonArray("uploaders").get(v.get("uploader").getAsInt()).getAsJsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("title", v.get("title").getAsString());
        item.addProperty("publishTime", v.get("publishTime").getAsLong());
        JsonObject uploader = new JsonObject();
        uploader.addProperty("name", uploaderSeed.get("name").getAsString());
        uploader.addProperty("icon", media(uploaderSeed.get("icon").getAsString()));
        item.add("uploader", uploader);
        JsonObject preview = new JsonObject();
        preview.addProperty("vid", vid);
        preview.addProperty("duration", v.get("duration").getAsInt());
        item.add("preview", preview);
        JsonObject cover = new JsonObject();
        cover.addProperty("url", media(vid));
        JsonObject poster = new JsonObject();
        poster.add("cover", cover);
        item.add("poster", poster);
        JsonObject action = new JsonObject();
        action.addProperty("trackInfo", "vid=" + vid + "&ch=" + v.get("channel_key").getAsInt());
        item.add("action", action);
        return component("video", item);
    }

    private JsonObject adComponent(JsonObject ad, int channelKey, int position) {
        String id = "ad" + channelKey + "_" + position;
        JsonObject content = new JsonObject();
        JsonArray image = new JsonArray();
        JsonObject img = new JsonObject();
        img.addProperty("url", media(id));
        image.add(img);
        content.add("image", image);
        content.addProperty("source", ad.get("source").getAsString());
        content.addProperty("logo_url", media(id + "_logo"));
        content.addProperty("title", ad.get("title").getAsString());
        JsonObject nat = new JsonObject();
        nat.addProperty("native_template_id", ad.get("native_template_id").getAsInt());
        nat.addProperty("turl", "http://" + host() + "/bama/ad/" + id + ".html");
        nat.addProperty("furl", "");
        JsonArray vurl = new JsonArray();
        vurl.add("http://" + host() + "/bama/track?e=expose&id=" + id);
        nat.add("vurl", vurl);
        JsonArray curl = new JsonArray();
        curl.add("http://" + host() + "/bama/track?e=click&id=" + id);
        nat.add("curl", curl);
        nat.add("content", content);
        JsonObject bid = new JsonObject();
        bid.add("native", nat);
        JsonObject item = new JsonObject();
        item.addProperty("title", ad.get("title").getAsString());
        item.add("bid", bid);
        JsonObject action = new JsonObject();
        action.addProperty("trackInfo", "ad=" + id);
        item.add("action", action);
        return component("ad", item);
    }

    private static JsonObject component(String type, JsonObject itemResult) {
        JsonObject template = new JsonObject();
        template.addProperty("type", type);
        JsonObject c = new JsonObject();
        c.add("template", template);
        c.add("itemResult", itemResult);
        return c;
    }

    private String media(String name) {
        return "http://" + host() + "/media/youku/" + name + ".png";
    }

    private String adPage(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        return "<html><head><meta charset=\"utf-8\"><title>" + id + "</title></head><body><h3>"
                + id + "</h3></body></html>";
    }

    private static int intOf(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
