package com.soldaren.wallpaper.ui.medal;

import android.view.animation.Interpolator;

/**
 * 弹簧效果的插值器：先冲过终点，再来回衰减地回到终点。factor 越小，回弹越快、次数越多。
 */
public class SpringScaleInterpolator implements Interpolator {
    private final float factor;

    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
