/*
 * Draws an image inside text so that it sits vertically centred on the line's font box when the
 * alignment is ALIGN_MIDDLE, and otherwise leaves drawing to ImageSpan. getSize picks the width
 * the layout reserves: the drawable's right edge, the width from ImageSpan, or a multiple of the
 * width of the character "子". draw handles only the vertical position.
 */
package com.soldaren.wallpaper.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * 对 ImageSpan 的封装，主要实现 image 的垂直居中
 */

public class AlignMiddleImageSpan extends ImageSpan {
    /**
     * Negative, so it cannot match ImageSpan's own alignment constants and can be told apart in
     * draw.
     */
    public static final int ALIGN_MIDDLE = -100;
    /**
     * Stays -1 unless the constructor gets a value of 0 or more, and only a value above 0
     * overrides the width in getSize.
     */
    private float charWidthScale = -1;// 宽度，为："子"的宽度 *【系数】
    private int measuredWidth;

    // 为 true 时不调用父类 getSize()，直接使用图片边界宽度
    private boolean avoidSuperChangeFontMetrics = false;

    private int extraSpacing;

    private Drawable cachedDrawable;


    public AlignMiddleImageSpan(@NonNull Drawable drawable, int verticalAlignment, float charWidthScale) {
        // mutate() lets changes to this drawable's state stay out of other drawables that share
        // the same constant state.
        super(drawable.mutate(), verticalAlignment);
        if (charWidthScale >= 0) {
            this.charWidthScale = charWidthScale;
        }
        // draw uses this reference for the middle case, and its bounds must already be set because
        // they give both the size and the centring.
        this.cachedDrawable = getDrawable();
    }

    public AlignMiddleImageSpan(Drawable drawable, int verticalAlignment) {
        this(drawable, verticalAlignment, 0);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment == ALIGN_MIDDLE) {
            Drawable drawable = cachedDrawable;
            canvas.save();

            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centres the bounds' height in the span from fm.top to fm.bottom, measured from
            // baseline y; e.g. top -40, bottom 10, image 30 tall gives y - 40 + (50 - 30) / 2 = y
            // - 30.
            int transY = y + fm.top + (fm.bottom - fm.top - (drawable.getBounds().bottom - drawable.getBounds().top)) / 2; //计算y方向的位移

            canvas.translate(x, transY);//绘制图片位移一段距离
            drawable.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (avoidSuperChangeFontMetrics) {
            // Uses the bounds' right edge as the width and leaves fm untouched, whereas
            // ImageSpan's getSize may change the font metrics.
            measuredWidth = getDrawable().getBounds().right;
        }else {
            measuredWidth = super.getSize(paint, text, start, end, fm);
        }

        // Overrides either width above; e.g. "子" 40px wide with a scale of 1.5 reserves 60px.
        if (charWidthScale >0) {
            measuredWidth = (int) (paint.measureText("子") * charWidthScale);
        }

        return measuredWidth;
    }

    public void setAvoidSuperChangeFontMetrics(boolean avoidSuperChangeFontMetrics) {
        this.avoidSuperChangeFontMetrics = avoidSuperChangeFontMetrics;
    }
}
