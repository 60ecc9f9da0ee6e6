package com.soldaren.common.utils;

/**
 * Older name of {@link ToastUtils}, kept for the callers that use it.
 */
public class ToastUtil {

    public static void showShort(CharSequence message) {
        ToastUtils.showShort(message);
    }

    public static void showLong(CharSequence message) {
        ToastUtils.showLong(message);
    }

    public static void showToast(CharSequence message) {
        ToastUtils.showShort(message);
    }
}
