/*
 * Draws an ImageSpan's drawable vertically centred on the text line when the alignment is
 * ALIGN_MIDDLE, and can report a width scaled to one Chinese character instead of the drawable's
 * own width. getSize first takes a base width, either from the drawable's right bound or from the
 * superclass, and then replaces it with the width of one character times mWidthRatio when that
 * ratio is positive. draw compares the paint's font height with the drawable's bounds height to
 * place the image, and passes every other alignment to ImageSpan.
 */
package com.soldaren.common.ui.view.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 可以设置宽度占比的ImageSpan
 */
public class MiddleImageSpan extends ImageSpan {
    /**
     * A custom alignment value that only draw checks; any other value is drawn by the superclass.
     */
    public static final int ALIGN_MIDDLE = -100;
    private float mWidthRatio = -1f;   // 宽度占一个中文的比例 <= 0 表示使用原始宽度
    private boolean mAvoidSuperFontMetrics = false;
    private int mWidth;

    private Drawable mDrawable = null;

    @SuppressWarnings("SameParameterValue")
    public MiddleImageSpan(Drawable b, int verticalAlignment) {
        this(b, verticalAlignment, 0.0f);
    }

    public MiddleImageSpan(@NonNull Drawable b, int verticalAlignment, float widthRatio) {
        // mutate() gives this span its own drawable state, so bounds set later do not change other
        // drawables loaded from the same resource.
        super(b.mutate(), verticalAlignment);
        mDrawable = getDrawable();

        // A negative ratio keeps -1. The two-argument constructor passes 0, which also keeps the
        // natural width, because getSize only scales when the ratio is above 0.
        if (widthRatio >= 0) {
            mWidthRatio = widthRatio;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        if ((ALIGN_MIDDLE == mVerticalAlignment)) {
            Drawable b = mDrawable;
            canvas.save();
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drawHeight = b.getBounds().bottom - b.getBounds().top;
            // Centres the drawable in the font's top-to-bottom box. For example, with y=100,
            // top=-20, bottom=6 and a drawable 16 high: fontHeight is 26, y2 = 100 - 20 + 5 = 85,
            // so the image spans 85..101 inside the 80..106 line box.
            int y2 = y + fmPaint.top + (fontHeight - drawHeight) / 2;

            canvas.translate(x, y2);
            b.draw(canvas);
            canvas.restore();

        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fontInt) {
        // 如果指定了宽度占比，则按占比计算实际占用宽度
        //对于字体过大的图片，默认的Bound会成为本来Drawable大小的倍数，故获取right，而不用获取width
        if (mAvoidSuperFontMetrics) {
            //FIXME 这里去掉了对齐方式
            mWidth = getDrawable().getBounds().right;
        } else {
            mWidth = super.getSize(paint, text, start, end, fontInt);
        }
        // Overrides whichever base width was chosen above. For example, a ratio of 1.5 with a
        // measured character width of 40 gives 60.
        if (mWidthRatio > 0) {
            mWidth = (int) (paint.measureText("子") * mWidthRatio);
        }
        return mWidth;
    }

    public void setAvoidSuperChangeFontMetrics(boolean avoidSuperFontMetrics) {
        mAvoidSuperFontMetrics = avoidSuperFontMetrics;
    }
}
