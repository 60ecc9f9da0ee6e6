package com.soldaren.template.ui.base;

import java.util.Locale;

/**
 * Display helpers of the template lists.
 */
public class Util {

    /**
     * Counts of 10000 and more are shown in units of 万 with one decimal, e.g. 12345 gives "1.2万";
     * smaller counts as they are.
     */
    public static String convertToWCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.getDefault(), "%.1f万", count / 10000f);
    }
}
