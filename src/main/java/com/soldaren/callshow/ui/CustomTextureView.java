/*
 * TextureView that measures itself to a height-to-width ratio once setAspect gives a non-zero
 * value. Ratios up to 1.5 are sized from the screen's smaller side. Larger ratios are scaled to
 * cover the parent, so one side overflows.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;

public class CustomTextureView extends TextureView {
    private final String TAG = "CustomTextureView";
    DisplayMetrics metrics;

    public CustomTextureView(Context context) {
        super(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private double aspect;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspect == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int parentHeight = getDefaultSize(0, heightMeasureSpec);
            int parentWidth = getDefaultSize(0, widthMeasureSpec);

            // Records the parent size first; the super.onMeasure calls below then replace it with
            // exact specs.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));

            // For example, aspect 1.0 on a screen whose smaller side is 1080 gives 1080 by 1080.
            if (aspect <= 1.5) { // 长宽比小于 1.5 的图片，以屏幕宽度为基准显示
                int width = UiHelper.getSmallerSide(getContext());
                int height = (int)(width*aspect);
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            } else {
                // For example, with a 1080 by 1920 parent and aspect 2.0, the width 960 is
                // narrower than 1080, so the size becomes 1080 by 2160. With aspect 1.6, the width
                // 1200 is kept and the height stays 1920.
                int redefineWidth = (int) (parentHeight / aspect);
                int redefineHeight;
                if (redefineWidth < parentWidth) {
                    redefineHeight = (int) (parentWidth * aspect);
                    redefineWidth = parentWidth;
                } else {
                    redefineHeight = parentHeight;
                }
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(redefineWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(redefineHeight, View.MeasureSpec.EXACTLY));
            }
        }
    }

    public void setAspect(double aspect) {
        // requestLayout remeasures with the new ratio; 0 returns to normal measuring.
        this.aspect = aspect;
        requestLayout();
    }
}
