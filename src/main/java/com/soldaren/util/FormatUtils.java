package com.soldaren.util;

public final class FormatUtils {
    private FormatUtils() {
    }

    /**
     * The number in str, or def when str is null or no integer.
     */
    public static int String2Int(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String urlEncode(String str) {
        return StringUtil.urlEncode(str);
    }
}
