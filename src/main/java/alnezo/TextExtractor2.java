package alnezo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL and number spotting in message text.
 */
class TextExtractor2 {
    /** Dates and times ("2024-05-01", "2024年5月1日", "12:30"), whose digits are not phone numbers. */
    static final String phonePattern = "(\\d{2,4}[-/.年]\\d{1,2}[-/.月]\\d{1,2}日?)|(\\d{1,2}[:：]\\d{2}([:：]\\d{2})?)";

    private static final Pattern URL = Pattern.compile(
            "((https?://)?([a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/[\\w\\-./?%&=#~+]*)?)");
    private static final Pattern HOST = Pattern.compile("^[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)*$");
    private static final Pattern NUMBER = Pattern.compile("\\+?\\d[\\d-]{5,}\\d");

    private TextExtractor2() {
    }

    /** The text with whitespace removed and full-width letters, digits and dots made half-width. */
    static String cleanText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (c == '。' || c == '．') {
                c = '.';
            }
            sb.append(AssetFileManager.toHalfWidth(c));
        }
        return sb.toString();
    }

    /** The URLs in the text, in order; an empty list when none. */
    static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return urls;
        }
        Matcher m = URL.matcher(text);
        while (m.find()) {
            urls.add(m.group(1));
        }
        return urls;
    }

    static boolean isValidHost(String host) {
        return !TextUtils.isEmpty(host) && host.length() <= 253 && HOST.matcher(host).matches();
    }

    /** The text invites a download ("下载", an .apk link). */
    static boolean hasDownMark(String text) {
        return !TextUtils.isEmpty(text) && (text.contains("下载") || text.toLowerCase().contains(".apk"));
    }

    /** The text has letters but no Chinese character. */
    static boolean isNonChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean hasLetter = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (AssetFileManager.isCjkChar(c)) {
                return false;
            }
            hasLetter |= Character.isLetter(c);
        }
        return hasLetter;
    }

    /** The phone numbers (7 digits or more) and URLs in the text. */
    static List<String> findNumOrUrl(String text) {
        List<String> found = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return found;
        }
        String stripped = text.replaceAll(phonePattern, " ");
        Matcher m = NUMBER.matcher(stripped);
        while (m.find()) {
            found.add(m.group());
        }
        found.addAll(extractUrls(cleanText(text)));
        return found;
    }
}
