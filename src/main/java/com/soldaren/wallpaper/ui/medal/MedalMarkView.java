/*
 * Draws a filled colour rectangle from the top of the view down to a height set by a 0–100
 * progress value; higher progress leaves a shorter overlay.
 */
package com.soldaren.wallpaper.ui.medal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soldaren.wallpaper.R;

public class MedalMarkView extends View {

    private Paint paint;
    /**
     * Starts at 100, the value that gives the shortest overlay.
     */
    private int progress = 100;
    private int viewWidth, viewHeight;
    private int drawHeight;

    public MedalMarkView(Context context) {
        this(context, null);
    }

    public MedalMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(ContextCompat.getColor(getContext(), R.color.wallpaperdd_medal_mark_filter_color));
    }

    /**
     * Clamps progress into 0–100, writing the clamped value back, then maps it into a band of the
     * view height. For example, with a height of 270 px: progress 100 gives 11 px, progress 50
     * gives 11 + 124 = 135 px, and progress 0 gives 11 + 248 = 259 px.
     */
    private int getRealHeight() {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        final float offset1 = 0.04074074f;
        final float offset2 = 0.918518519f;
        float offset = offset2 * viewHeight;
        return (int) (offset1 * viewHeight + (100 - progress) * 1.0f / 100 * offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, viewWidth, drawHeight, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // The height is recomputed here because getRealHeight depends on viewHeight, which is 0
        // before the first layout.
        drawHeight = getRealHeight();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        drawHeight = getRealHeight();
        invalidate();
    }
}
