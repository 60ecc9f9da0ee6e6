/*
 * Fades and shrinks ViewPager pages by their distance from the centre. Pages more than one page
 * away get alpha 0.5 and scale 0.8, while pages within one page interpolate towards full opacity
 * and size at the centre.
 */
package com.soldaren.template.ui.aetemp;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 缩放 + alpha
 */
public class ViewPagerGallery1Transformer implements ViewPager.PageTransformer {
    private static final float minScale = 0.8f;
    private static final float minAlpha = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            // 只对左右一个的居中view做变换
            page.setAlpha(minAlpha);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else {
            if (position <= 0) {
                float factor = position + 1;
                // Alpha rises linearly from 0.5 at ±1 to 1.0 at 0; for example, position -0.4
                // gives 0.5 + 0.5 * 0.6 = 0.8.
                page.setAlpha(minAlpha + (minAlpha) * factor);
            } else {
                float factor = 1 - position;
                page.setAlpha(minAlpha + (minAlpha) * factor);
            }
            // Scale already reaches the 0.8 floor at |position| = 0.2.
            float scale = Math.max(minScale, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
