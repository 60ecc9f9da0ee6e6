package com.soldaren.common.utils;

/**
 * Older name of {@link DensityUtils}, kept for the callers that use it.
 */
public class DensityUtil {

    public static float dp2px(float dpValue) {
        return DensityUtils.dp2px(dpValue);
    }
}
