package com.soldaren.wallpaper.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 把一个 View 缩小并移动到另一个 View 的位置（如弹窗收进标题栏的消息按钮）
 */
public class AnimToViewUtil {
    private static final long DURATION = 500;

    /**
     * @param fromView 执行动画的 View
     * @param toView   目标 View
     * @param endScale 结束时的缩放比例
     * @param listener 动画监听
     */
    public static void start(View fromView, View toView, float endScale, Animation.AnimationListener listener) {
        if (fromView == null || toView == null) {
            return;
        }
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        fromView.getLocationOnScreen(fromLocation);
        toView.getLocationOnScreen(toLocation);

        // 两个 View 中心点之间的距离
        float dx = (toLocation[0] + toView.getWidth() / 2f) - (fromLocation[0] + fromView.getWidth() / 2f);
        float dy = (toLocation[1] + toView.getHeight() / 2f) - (fromLocation[1] + fromView.getHeight() / 2f);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1f, endScale, 1f, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new TranslateAnimation(0, dx, 0, dy));
        set.setDuration(DURATION);
        set.setInterpolator(new AccelerateInterpolator());
        set.setFillAfter(true);
        set.setAnimationListener(listener);
        fromView.startAnimation(set);
    }
}
