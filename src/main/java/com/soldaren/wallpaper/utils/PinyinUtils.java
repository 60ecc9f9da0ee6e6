package com.soldaren.wallpaper.utils;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 汉字转拼音（用于按拼音首字母排序、索引）
 */
public class PinyinUtils {
    /**
     * GB2312 一级汉字中各拼音首字母的起始编码，与 INITIALS 一一对应
     */
    private static final int[] GB_BOUNDARIES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * 把字符串中的每个字符转为拼音。
     * 汉字转为不带声调的拼音（系统不支持时只有拼音首字母），其他字符保持原样。
     *
     * @return 每个字符对应一个数组，数组中为该字符的拼音
     */
    public static String[][] toHanYuPinYin(String text) {
        if (text == null) {
            return null;
        }
        String[][] result = new String[text.length()][];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result[i] = new String[]{toPinyin(c)};
        }
        return result;
    }

    private static String toPinyin(char c) {
        if (!isHan(c)) {
            return String.valueOf(c);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                String latin = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII")
                        .transliterate(String.valueOf(c)).trim().toLowerCase(Locale.US);
                if (latin.length() > 0 && !isHan(latin.charAt(0))) {
                    return latin;
                }
            } catch (Exception ignored) {
            }
        }
        char initial = gbInitial(c);
        return initial == 0 ? String.valueOf(c) : String.valueOf(initial);
    }

    private static boolean isHan(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * 按 GB2312 编码得到拼音首字母，不在一级汉字中时返回0
     */
    private static char gbInitial(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            if (bytes.length < 2) {
                return 0;
            }
            int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            if (code < GB_BOUNDARIES[0] || code > 0xD7F9) {
                return 0;
            }
            for (int i = INITIALS.length - 1; i >= 0; i--) {
                if (code >= GB_BOUNDARIES[i]) {
                    return INITIALS[i];
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
