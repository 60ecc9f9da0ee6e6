/*
 * Converts loosely typed values, through their toString text, into primitives and strings,
 * returning the caller's default on null, blank or unparsable input. The integer converters fall
 * back to parsing as a double and truncating, so decimal and exponent text still yields a number.
 */
package com.soldaren.common.utils;

import android.text.TextUtils;

import java.util.Locale;

public class ConvertUtils {

    private ConvertUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Only case-insensitive "true" or "false" change the result; any other text keeps defValue.
     */
    public static boolean convertToBoolean(Object obj, boolean defValue) {
        boolean result = defValue;
        if (obj != null) {
            if ("true".equalsIgnoreCase(obj.toString())) {
                result = true;
            } else if ("false".equalsIgnoreCase(obj.toString())) {
                result = false;
            }
        }
        return result;
    }

    public static double convertToDouble(Object obj, double defValue) {
        // Whitespace-only input counts as blank. Any NumberFormatException returns defValue.
        if (obj == null || "".equals(obj.toString().trim())) {
            return defValue;
        } else {
            try {
                return Double.valueOf(obj.toString());
            } catch (Exception ex) {
                return defValue;
            }
        }
    }

    public static float convertToFloat(Object obj, float defValue) {
        if (obj == null || "".equals(obj.toString().trim())) {
            return defValue;
        } else {
            try {
                return Float.valueOf(obj.toString());
            } catch (Exception ex) {
                return defValue;
            }
        }
    }

    public static int convertToInt(Object obj, int defValue) {
        if (obj == null || "".equals(obj.toString().trim())) {
            return defValue;
        }

        try {
            // Integer.valueOf rejects "12.7", " 5 " and "1e3", but the double fallback gives 12, 5
            // and 1000. Values past the int range saturate to Integer.MAX_VALUE or MIN_VALUE
            // through the double-to-int cast.
            return Integer.valueOf(obj.toString());
        } catch (Exception ignore) {
            try {
                return Double.valueOf(obj.toString()).intValue();
            } catch (Exception ex) {
                return defValue;
            }
        }
    }

    public static long convertToLong(Object obj, long defValue) {
        if (obj == null || "".equals(obj.toString().trim())) {
            return defValue;
        }

        try {
            // Same two-step parse as convertToInt, saturating at the long range.
            return Long.valueOf(obj.toString());
        } catch (Exception ignore) {
            try {
                return Double.valueOf(obj.toString()).longValue();
            } catch (Exception ex) {
                return defValue;
            }
        }
    }

    public static String convertToString(Object obj, String defValue) {
        if (obj == null) {
            return defValue;
        } else {
            return String.valueOf(obj);
        }
    }

    public static String convertToStringNoEmpty(Object obj, String defValue) {
        if (obj == null) {
            return defValue;
        } else {
            // Only an empty string is replaced; whitespace-only text is returned as it is.
            String value = String.valueOf(obj);
            if (TextUtils.isEmpty(value)) {
                value = defValue;
            }
            return value;
        }
    }

    /**
     * 数值过大时改为单位万显示,例如： 15000 --> 1.5w
     */
    public static String convertToWCount(int count) {
        // Uses one decimal in the default locale, so 15000 gives "1.5w" and 10000 gives "1.0w",
        // and some locales use a comma. Negative counts show as "0".
        if (count >= 10000) {
            return String.format(Locale.getDefault(), "%.1f", count / 10000f) + "w";
        } else {
            return String.valueOf(Math.max(count, 0));
        }
    }

}
