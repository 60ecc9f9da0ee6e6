package com.soldaren.util;

import android.util.Xml;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses the ring server's list replies and the module's list caches, which share one XML form:
 * {@code <list num hasmore area baseurl><ring name artist rid .../>...</list>} (rings) or
 * {@code <list num><collect id title .../>...</list>} (精选集).
 */
public final class DataParse {
    private static final String TAG = "DataParse";

    private DataParse() {
    }

    /**
     * A ring list; null when the data is no such list.
     */
    public static ListContent<RingData> parseContent(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ListContent<RingData> content = null;
            ArrayList<RingData> data = new ArrayList<>();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("list".equals(tag)) {
                        content = new ListContent<>();
                        content.hasMore = bool(attr(parser, "hasmore"));
                        content.area = attr(parser, "area");
                        content.baseURL = attr(parser, "baseurl");
                    } else if ("ring".equals(tag)) {
                        data.add(parseRing(parser));
                    }
                }
                event = parser.next();
            }
            if (content == null) {
                return null;
            }
            content.data = data;
            return content;
        } catch (Exception e) {
            DDLog.e(TAG, "parseContent: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The user's collected 精选集 as saved by CollectRingList; null when the file cannot be read.
     */
    public static ListContent<CollectData> parseCollectContent(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ListContent<CollectData> content = null;
            ArrayList<CollectData> data = new ArrayList<>();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("list".equals(tag)) {
                        content = new ListContent<>();
                    } else if ("collect".equals(tag)) {
                        data.add(parseCollect(parser));
                    }
                }
                event = parser.next();
            }
            if (content == null) {
                return null;
            }
            content.data = data;
            return content;
        } catch (Exception e) {
            DDLog.e(TAG, "parseCollectContent: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * One {@code <collect id title content artist time pic isnew fav/>} element.
     */
    public static CollectData parseCollect(XmlPullParser p) {
        CollectData cd = new CollectData();
        cd.title = attr(p, "title");
        cd.content = attr(p, "content");
        cd.artist = attr(p, "artist");
        cd.time = attr(p, "time");
        cd.pic = attr(p, "pic");
        cd.id = attr(p, "id");
        cd.isNew = bool(attr(p, "isnew"));
        cd.favNum = attr(p, "fav");
        return cd;
    }

    private static RingData parseRing(XmlPullParser p) {
        RingData r = new RingData();
        r.name = attr(p, "name");
        r.artist = attr(p, "artist");
        r.duration = num(attr(p, "duration"));
        r.score = num(attr(p, "score"));
        r.playcnt = num(attr(p, "playcnt"));
        r.rid = attr(p, "rid");
        r.baiduURL = attr(p, "bdurl");
        r.highAACBitrate = num(attr(p, "hbr"));
        r.highAACURL = attr(p, "hurl");
        r.lowAACBitrate = num(attr(p, "lbr"));
        r.lowAACURL = attr(p, "lurl");
        r.mp3Bitrate = num(attr(p, "mp3br"));
        r.mp3URL = attr(p, "mp3url");
        r.isNew = num(attr(p, "isnew"));
        r.cid = attr(p, "cid");
        r.valid = attr(p, "valid");
        r.hasmedia = num(attr(p, "hasmedia"));
        r.singerId = attr(p, "singerId");
        r.price = num(attr(p, "price"));
        r.ctcid = attr(p, "ctcidv1");
        r.ctvalid = attr(p, "ctvalidv1");
        r.cthasmedia = num(attr(p, "cthasmedia"));
        r.ctprice = num(attr(p, "ctprice"));
        r.ctVip = num(attr(p, "ctvip"));
        r.ctWavUrl = attr(p, "wavurl");
        r.cucid = attr(p, "cucid");
        r.cusid = attr(p, "cusid");
        r.cuurl = attr(p, "cuurl");
        r.cuvalid = attr(p, "cuvalid");
        r.cuvip = num(attr(p, "cuvip"));
        r.cuftp = attr(p, "cuftp");
        return r;
    }

    private static String attr(XmlPullParser p, String name) {
        String v = p.getAttributeValue(null, name);
        return v == null || "null".equals(v) ? "" : v;
    }

    private static int num(String v) {
        return FormatUtils.String2Int(v, 0);
    }

    private static boolean bool(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
