/*
 * Scales each ViewPager page by its distance from the centered position, so the centered page is
 * full size and its neighbours shrink toward 0.7. The offset is computed from the page's left
 * edge, the pager's scroll and its padding; the offset value passed in is not used.
 */
package com.soldaren.wallpaper.ui.medal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 勋章展示页面的Transformer
 */

public class MedalShowTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.7f; // 最小缩放系数
    private ViewPager viewPager;
    private static final String TAG = "MedalShowTransformer";

    public MedalShowTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(@NonNull View view, float v) {
        // offset: 0代表正在显示;1和-1代表将出场和进场
        float curScale; // 缩放系数
        float offset = getPageOffset(viewPager,view);
        // Linear between 1 at offset 0 and MIN_SCALE at offset ±1. For example, offset 0.5 gives
        // 0.7 + 0.5 × 0.3 = 0.85.
        curScale = MIN_SCALE + (1 - Math.abs(offset)) * (1 - MIN_SCALE);

        // Pages one width or more away are clamped to MIN_SCALE, since the formula would fall
        // below it there.
        if(offset <= -1){
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }else if(offset < 0){
            // 0. 当用户向右滑动时；正在划开的缩放
            view.setScaleX(curScale);
            view.setScaleY(curScale);
        }else if(offset >=0 && offset < 1){
            // 0. 当用户向左滑动时; 即将进入的缩放
            view.setScaleX(curScale);
            view.setScaleY(curScale);
        }else if(offset >= 1){
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }

    /**
     * Returns the page's horizontal offset from the current scroll position, in page widths.
     */
    private float getPageOffset(ViewPager viewPager, View view) {
        // Content width without padding; offsets are measured in this unit. For example, with no
        // padding, left 1080, scrollX 540 and width 1080 give an offset of 0.5.
        int width = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();

        return (float) (view.getLeft() - viewPager.getScrollX() - viewPager.getPaddingLeft()) / width;
    }
}
