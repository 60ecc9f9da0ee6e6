/*
 * Creates the fixed-width line indicators used by the tab adapters, both 16dp wide. Top-level
 * strips get a 3dp line raised by 6dp, and sub tabs get a thinner 2dp line. The single-argument
 * common variant uses the app theme colour, and the two-argument one lets skinned adapters pass
 * their own colour.
 */
package com.soldaren.wallpaper.view.indicator;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 指示器的工厂类，通过这里生成各个指示器
 */

public class NavigatorFactory {
    public static IPagerIndicator createCommonIndicator(Context context) {
        // Adapters that do not follow the skin use the common theme colour.
        return createCommonIndicator(context, ContextCompat.getColor(context, R.color.common_theme_color));
    }

    public static IPagerIndicator createSubCommonIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY makes the line use the set 16dp width rather than the width of the title.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(DensityUtils.dp2px(2));
        indicator.setLineWidth(DensityUtils.dp2px(16));
        // A 1dp radius is half of the 2dp height, so the line ends are fully rounded.
        indicator.setRoundRadius(DensityUtils.dp2px(1));
        indicator.setColors(ContextCompat.getColor(context, R.color.common_theme_color));
        return indicator;
    }

    public static IPagerIndicator createCommonIndicator(Context context, int color) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(DensityUtils.dp2px(3));
        indicator.setYOffset(DensityUtils.dp2px(6));
        indicator.setLineWidth(DensityUtils.dp2px(16));
        // A 1.5dp radius is half of the 3dp line height, so the ends are fully rounded.
        indicator.setRoundRadius(DensityUtils.dp2px(1.5f));
        indicator.setColors(color);
        return indicator;
    }
}
