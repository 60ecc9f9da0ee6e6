/*
 * Draws a solid bar across the middle half of the view's width and its full height. setSignIn
 * colors it with the theme color when signed in and with the unsigned color otherwise, then
 * schedules a redraw. onSizeChanged stores the size that onDraw uses.
 */
package com.soldaren.wallpaper.ui.level.view.signin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.soldaren.wallpaper.R;

public class SignLineView extends View {

    private Paint paint;
    private final int themeColor;
    private final int unSignColor;

    private int width;
    private int height;

    public SignLineView(Context context) {
        this(context, null);
    }

    public SignLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeColor = ContextCompat.getColor(getContext(), R.color.wallpaperdd_theme_color);
        unSignColor = ContextCompat.getColor(getContext(), R.color.wallpaperdd_sign_view_line_un_sign_color);
        initPaint(attrs);
    }


    private void initPaint(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        // FILL makes the rect a solid bar instead of an outline. Until setSignIn runs, the paint
        // keeps the default color of a new Paint.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 四分之一的间距
        float quarter = width * 1.0f / 4;
        // For a width of 40, quarter is 10, so the bar spans x 10 to 30. Before the first size
        // change, width and height are 0 and the rect is empty.
        canvas.drawRect(quarter, 0, quarter * 3, height, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }

    public void setSignIn(boolean isSignIn) {
        if (paint != null) {
            paint.setColor(isSignIn ? themeColor : unSignColor);
        }
        // postInvalidate can be called from any thread. The redraw is requested even when the
        // paint was not recolored.
        postInvalidate();
    }
}
