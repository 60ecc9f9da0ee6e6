package com.soldaren.common.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the HTTP clients, the cache and the converters.
 */
public class Util {

    /**
     * Appends the params to the url as an encoded query, after "?" or, when the url already has a
     * query, after "&". With no params the url is returned as is.
     */
    public static String convertFullUrl(String url, HttpParameters params) {
        if (url == null) {
            url = "";
        }
        if (params == null || params.size() == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(encode(params.name(i))).append('=').append(encode(params.value(i)));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Cuts the element named tag out of an XML text: from its start tag to its end tag (or to the
     * end of a self-closing start tag), dropping whatever comes before or after. Returns null when
     * the bytes are null or hold no such element.
     */
    public static byte[] getExactXml(byte[] bytes, String tag) {
        if (bytes == null || TextUtils.isEmpty(tag)) {
            return null;
        }
        String xml = new String(bytes, StandardCharsets.UTF_8);
        // Lists whose parsers read JSON come as a JSON body: it is the content itself.
        String trimmed = xml.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return bytes;
        }
        int start = findStartTag(xml, tag);
        if (start < 0) {
            return null;
        }
        String endTag = "</" + tag + ">";
        int end = xml.lastIndexOf(endTag);
        if (end >= start) {
            end += endTag.length();
        } else {
            int close = xml.indexOf('>', start);
            if (close < 0 || xml.charAt(close - 1) != '/') {
                return null;
            }
            end = close + 1;
        }
        return xml.substring(start, end).getBytes(StandardCharsets.UTF_8);
    }

    private static int findStartTag(String xml, String tag) {
        String open = "<" + tag;
        int from = 0;
        while (true) {
            int idx = xml.indexOf(open, from);
            if (idx < 0) {
                return -1;
            }
            int after = idx + open.length();
            if (after < xml.length()) {
                char c = xml.charAt(after);
                if (c == '>' || c == '/' || Character.isWhitespace(c)) {
                    return idx;
                }
            }
            from = after;
        }
    }
}
