/*
 * Measures an image view to a height-to-width ratio set through setAspect. With no ratio set it
 * measures normally. Ratios up to 1.5 take the available width and derive the height from it.
 * Taller ratios grow whichever side is needed, so the result covers the whole available box.
 */
package com.soldaren.wallpaper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;

/**
 * 带比例维护方式的 {@link ImageView}
 */
public class VideoCoverImageView extends AppCompatImageView {
    private static final String logTag = "VideoCoverImageView";
    private int fixedMode = 0;
    /**
     * Height divided by width; 0 means no ratio is set.
     */
    private double aspect = 0;

    public VideoCoverImageView(Context context) {
        this(context, null);
    }

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedImageView);
        fixedMode = array.getInt(0, 0);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspect == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return ;
        }
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED,
        // which gives the available box before the ratio is applied.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        if (aspect <= 1.5) {
            int width = getMeasuredWidth();
            // Example: a width of 1080 with an aspect of 0.5625 gives a height of 607.
            int height = (int)(width * aspect);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            final int measuredWidth = getMeasuredWidth();
            int width = measuredWidth;
            final int measuredHeight = getMeasuredHeight();
            DDLog.d(logTag, "onMeasure: " + measuredHeight);
            int height = measuredHeight;
            // Examples in a 1080x1920 box: an aspect of 2.0 gives w = 960, which is below 1080, so
            // the width stays 1080 and the height becomes 2160. An aspect of 1.6 gives w = 1200,
            // so the width becomes 1200 and the height stays 1920.
            int w = (int)(measuredHeight * 1.0d / aspect);
            if (w < measuredWidth) {
                height = (int)(measuredWidth * aspect);
            } else {
                width = w;
            }
            DDLog.d(logTag, "onMeasure: " + width);

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * requestLayout triggers a new measure pass that uses the new ratio.
     */
    public void setAspect(double aspect) {
        this.aspect = aspect;
        requestLayout();
    }
}
