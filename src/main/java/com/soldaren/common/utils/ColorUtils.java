/*
 * Formats, parses, blends and re-alphas ARGB colour ints. Blending interpolates each channel
 * separately; alpha changes replace only the top byte and keep the RGB bits.
 */
package com.soldaren.common.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * 颜色相关工具类
 */
public class ColorUtils {

    public static String colorToString(@ColorInt int color) {
        // Eight uppercase hex digits in AARRGGBB order. Example: 0xFF00FF00 gives "#FF00FF00".
        return String.format("#%08X", color);
    }

    /**
     * colorStart 变化到 colorEnd，按 fraction 变化区间，取中间色
     */
    public static int computeColor(@ColorInt int colorStart, @ColorInt int colorEnd, float fraction) {
        // The fraction is clamped to 0..1, and each channel's step is truncated toward zero.
        // Example: red 0 to 255 at 0.5 gives 127.
        fraction = Math.max(Math.min(fraction, 1.0f), 0.0f);
        int a1 = Color.alpha(colorStart);
        int a2 = Color.alpha(colorEnd);
        int aDiff = (int) (fraction * (a2 - a1));
        int a = a1 + aDiff;
        int r1 = Color.red(colorStart);
        int r2 = Color.red(colorEnd);
        int rDiff = (int) (fraction * (r2 - r1));
        int r = r1 + rDiff;
        int g1 = Color.green(colorStart);
        int g2 = Color.green(colorEnd);
        int gDiff = (int) (fraction * (g2 - g1));
        int g = g1 + gDiff;
        int b1 = Color.blue(colorStart);
        int b2 = Color.blue(colorEnd);
        int bDiff = (int) (fraction * (b2 - b1));
        int b = b1 + bDiff;
        return Color.argb(a, r, g, b);
    }

    public static int parseColor(String colorString, @ColorInt int def) {
        int color = def;
        try {
            // Any parse failure, including unknown formats, falls back to def.
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * 设置透明值，且默认原始颜色值透明度为 100%
     */
    public static int setColorAlpha(@ColorInt int color, float alphaRatio) {
        return setColorAlpha(color, alphaRatio, true);
    }

    /**
     * 设置透明值
     */
    public static int setColorAlpha(@ColorInt int color, float alphaRatio, boolean defCover100Percent) {
        // Base alpha is either 255 or the colour's own alpha byte, scaled by the ratio and
        // truncated. Example: a ratio of 0.5 with the default gives 127 (0x7F) in the top byte.
        int alpha = defCover100Percent ? 255 : (color >> 24) & 0xFF; // color 原始颜色值的透明度
        alpha = (int) (alphaRatio * alpha);
        return (alpha << 24) | (0x00FFFFFF & color);
    }

}
