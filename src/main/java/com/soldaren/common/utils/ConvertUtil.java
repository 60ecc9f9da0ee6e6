package com.soldaren.common.utils;

/**
 * Older name of {@link ConvertUtils}, kept for the callers that use it.
 */
public class ConvertUtil {

    public static int convertToInt(Object obj, int defValue) {
        return ConvertUtils.convertToInt(obj, defValue);
    }

    public static boolean toBoolean(Object obj, boolean defValue) {
        return ConvertUtils.convertToBoolean(obj, defValue);
    }
}
