package com.soldaren.common.utils;

import android.graphics.RectF;

/**
 * 矩形工具
 */
public class RectUtils {

    /** Scales the rect in place about its center, keeping the center where it is. */
    public static void scaleRect(RectF rect, float scale) {
        if (rect == null) {
            return;
        }
        float w = rect.width();
        float h = rect.height();
        float newW = scale * w;
        float newH = scale * h;
        float dx = (newW - w) / 2;
        float dy = (newH - h) / 2;
        rect.left -= dx;
        rect.top -= dy;
        rect.right += dx;
        rect.bottom += dy;
    }
}
