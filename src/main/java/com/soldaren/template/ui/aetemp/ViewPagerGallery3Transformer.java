/*
 * Applies scale and Y-axis rotation to ViewPager pages, deriving each page's offset from its
 * layout position instead of the position argument. Scale falls linearly from 1 at the centre to
 * 7/9 at one page away. Rotation grows by 20 degrees per page of offset, with opposite signs on
 * the two sides.
 */
package com.soldaren.template.ui.aetemp;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerGallery3Transformer implements ViewPager.PageTransformer {

    private static final String TAG = "ViewPagerGallery3Transformer";
    private static final float minScale = 7 / 9f; // 0.777
    private static final float maxRotation = 20f;

    /**
     * Supplies width, padding and scroll for computePagePosition on every transform.
     */
    private ViewPager viewPager;

    public ViewPagerGallery3Transformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private float computePagePosition(ViewPager viewPager, View page) {
        // pageCount holds the content width, not a count. Example: width 1000 with padding 100 on
        // each side gives 800; a page with left 900 and scrollX 0 yields (900 - 0 - 100) / 800 =
        // 1.0.
        int pageCount = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        float pagePosition = (page.getLeft() - viewPager.getScrollX() - viewPager.getPaddingLeft()) / (float) pageCount;
        return pagePosition;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // 用page.getLeft()除以viewPager去掉padding后的宽计算偏移量，不使用传入的position
        float finalPosition = computePagePosition(this.viewPager, page);

        // At offset 0.5, scale is 7/9 + 2/9 * 0.5 = 8/9 and rotation is 10 degrees; pages at or
        // beyond ±1 use minScale because this formula would keep shrinking.
        float scale = minScale + (1 - minScale) * (1 - Math.abs(finalPosition));
        float rotation = maxRotation * Math.abs(finalPosition);

        if (finalPosition <= -1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setRotationY(-rotation);
        } else if (finalPosition < 0) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(-rotation);
        } else if (finalPosition >= 0 && finalPosition < 1) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(rotation);
        } else if (finalPosition >= 1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setRotationY(rotation);
        }
    }
}
