/*
 * Shrinks off-centre ViewPager pages towards 0.85 and tilts them about the Y axis by 10 degrees
 * per page of offset. Pages on the left (negative position) get positive rotation and pages on the
 * right get negative rotation, so the two sides turn in opposite directions.
 */
package com.soldaren.template.ui.aetemp;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerGallery2Transformer implements ViewPager.PageTransformer {
    private static final float minScale = 0.85f;
    @Override
    public void transformPage(@NonNull View page, float position) {
        // Scale hits its 0.85 floor at |position| = 0.15, while rotation keeps growing; for
        // example, position 2 gives -20 degrees.
        float scale = Math.max(minScale, 1 - Math.abs(position));
        float rotate = 10 * Math.abs(position);
        if (position <= -1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setRotationY(rotate);
        }   else if (position < 0) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(rotate);
        }   else if (position >= 0 && position < 1) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(-rotate);
        }   else if (position >= 1 ) {
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(-rotate);
        }

    }
}
