/*
 * Stand-in for the AE video template packages on the wallpaper app's media CDN (the "url" of each
 * template in the AE template list, /media/aetemp/<id>.zip): a zip built in code for a seeded
 * template, in the layout the template module reads.
 *
 *   config.json  the package config (AEConfigData): the AE json's file name, the record size, the
 *                replaceable elements and the edit pages (ranges) that show them
 *   data.json    the AE (bodymovin) json: size, frame rate, its image assets and a text layer
 *   img_0.png    the default picture of the replaceable image
 *
 * The record size, the number of pictures and the default text come from the template's seed entry
 * (fields "w", "h", "pics", "text"; 720x1280, one picture and its title when absent).
 */
package com.soldaren.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AeTemplatePackage {
    private static final int FRAME_RATE = 25;
    private static final int SECONDS_PER_PICTURE = 3;

    private AeTemplatePackage() {
    }

    /** The package of the seeded template with this id, or null when there is none. */
    static byte[] zip(JsonObject seed, int templateId) {
        JsonObject template = null;
        if (seed != null && seed.has("aetemps")) {
            for (int i = 0; i < seed.getAsJsonArray("aetemps").size(); i++) {
                JsonObject t = seed.getAsJsonArray("aetemps").get(i).getAsJsonObject();
                if (t.has("id") && t.get("id").getAsInt() == templateId) {
                    template = t;
                    break;
                }
            }
        }
        if (template == null) {
            return null;
        }
        int w = intOf(template, "w", 720);
        int h = intOf(template, "h", 1280);
        int pictures = Math.max(1, intOf(template, "pics", 1));
        String text = template.has("text") ? template.get("text").getAsString()
                : template.has("title") ? template.get("title").getAsString() : "";

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "config.json", config(w, h, pictures, text).toString().getBytes(StandardCharsets.UTF_8));
            put(zip, "data.json", aeJson(w, h, pictures, text).toString().getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < pictures; i++) {
                put(zip, "img_" + i + ".png", StubServer.png(w / 2, h / 2, templateId + i));
            }
        } catch (IOException e) {
            // writes to memory only
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static JsonObject config(int w, int h, int pictures, String text) {
        JsonObject config = new JsonObject();
        config.addProperty("aeJson", "data.json");
        config.addProperty("w", w);
        config.addProperty("h", h);
        JsonArray elements = new JsonArray();
        JsonArray ranges = new JsonArray();
        for (int i = 0; i < pictures; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("eid", "image" + i);
            image.addProperty("aeKey", "image_" + i);
            image.addProperty("type", 0);
            image.addProperty("canEdit", true);
            image.addProperty("imageName", "img_" + i + ".png");
            image.addProperty("w", w / 2);
            image.addProperty("h", h / 2);
            elements.add(image);
            // one edit page per picture, the picture centred
            ranges.add(range("image" + i, w / 4, h / 4));
        }
        JsonObject title = new JsonObject();
        title.addProperty("eid", "text0");
        title.addProperty("aeKey", text);
        title.addProperty("type", 101);
        title.addProperty("canEdit", true);
        title.addProperty("text", text);
        title.addProperty("textColor", "#FFFFFF");
        title.addProperty("fontSize", 48);
        title.addProperty("align", 1);
        title.addProperty("w", w);
        title.addProperty("h", 96);
        elements.add(title);
        // the title is edited on the first page
        ranges.get(0).getAsJsonObject().getAsJsonArray("rangeElements").add(rangeElement("text0", 0, h - 160));
        config.add("elements", elements);
        config.add("ranges", ranges);
        return config;
    }

    private static JsonObject range(String eid, int x, int y) {
        JsonObject range = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(rangeElement(eid, x, y));
        range.add("rangeElements", list);
        return range;
    }

    private static JsonObject rangeElement(String eid, int x, int y) {
        JsonObject e = new JsonObject();
        e.addProperty("eid", eid);
        e.addProperty("x", x);
        e.addProperty("y", y);
        return e;
    }

    /** A bodymovin json: each picture shown in turn, the title text on top for the whole time. */
    private static JsonObject aeJson(int w, int h, int pictures, String text) {
        int framesPerPicture = FRAME_RATE * SECONDS_PER_PICTURE;
        JsonObject json = new JsonObject();
        json.addProperty("v", "5.5.2");
        json.addProperty("fr", FRAME_RATE);
        json.addProperty("ip", 0);
        json.addProperty("op", framesPerPicture * pictures);
        json.addProperty("w", w);
        json.addProperty("h", h);
        JsonArray assets = new JsonArray();
        JsonArray layers = new JsonArray();
        for (int i = 0; i < pictures; i++) {
            JsonObject asset = new JsonObject();
            asset.addProperty("id", "image_" + i);
            asset.addProperty("w", w / 2);
            asset.addProperty("h", h / 2);
            asset.addProperty("u", "");
            asset.addProperty("p", "img_" + i + ".png");
            assets.add(asset);
            JsonObject layer = new JsonObject();
            layer.addProperty("ty", 2);
            layer.addProperty("nm", "img_" + i);
            layer.addProperty("refId", "image_" + i);
            layer.addProperty("ip", framesPerPicture * i);
            layer.addProperty("op", framesPerPicture * (i + 1));
            layers.add(layer);
        }
        JsonObject textLayer = new JsonObject();
        textLayer.addProperty("ty", 5);
        textLayer.addProperty("nm", "title");
        textLayer.addProperty("ip", 0);
        textLayer.addProperty("op", framesPerPicture * pictures);
        JsonObject s = new JsonObject();
        s.addProperty("t", text);
        s.addProperty("s", 48);
        s.addProperty("f", "");
        JsonObject k = new JsonObject();
        k.add("s", s);
        JsonArray ks = new JsonArray();
        ks.add(k);
        JsonObject d = new JsonObject();
        d.add("k", ks);
        JsonObject t = new JsonObject();
        t.add("d", d);
        textLayer.add("t", t);
        layers.add(textLayer);
        json.add("assets", assets);
        json.add("layers", layers);
        return json;
    }

    static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static int intOf(JsonObject o, String key, int def) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : def;
    }
}
