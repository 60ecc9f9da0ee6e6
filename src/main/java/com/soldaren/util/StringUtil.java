package com.soldaren.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Whether no Umeng channel value is set for the given parameter; the stand-in analytics
     * carry none, so this is true for an empty name.
     */
    public static boolean isUmengParaNullOrEmpty(String para) {
        return isNullOrEmpty(para);
    }

    /**
     * UTF-8 URL encoding; null stays null.
     */
    public static String urlEncode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Cleans a server reply: drops a leading byte-order mark and the blank and control
     * characters around it.
     */
    public static String repairString(String str) {
        if (str == null) {
            return "";
        }
        String s = str;
        if (s.length() > 0 && s.charAt(0) == '\uFEFF') {
            s = s.substring(1);
        }
        return s.trim();
    }
}
