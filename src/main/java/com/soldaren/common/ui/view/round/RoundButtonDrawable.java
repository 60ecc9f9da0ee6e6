package com.soldaren.common.ui.view.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.soldaren.common.R;

/**
 * Rounded background of {@link RoundButton}: a fill and a border, each a ColorStateList so the
 * colors follow the button's state. With radius adjust-bounds on, the corners are half the height
 * (a pill); otherwise the given radius is used.
 *
 * XML attributes (styleable RoundButton): rb_backgroundColor, rb_borderColor, rb_borderWidth,
 * rb_radius, rb_isRadiusAdjustBounds.
 */
public class RoundButtonDrawable extends GradientDrawable {
    private boolean mRadiusAdjustBounds = true;
    private ColorStateList mFillColors;
    private int mStrokeWidth = 0;
    private ColorStateList mStrokeColors;

    public static RoundButtonDrawable fromAttributeSet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundButton, defStyleAttr, 0);
        ColorStateList bgColor = ta.getColorStateList(R.styleable.RoundButton_rb_backgroundColor);
        ColorStateList borderColor = ta.getColorStateList(R.styleable.RoundButton_rb_borderColor);
        int borderWidth = ta.getDimensionPixelSize(R.styleable.RoundButton_rb_borderWidth, 0);
        boolean adjustBounds = ta.getBoolean(R.styleable.RoundButton_rb_isRadiusAdjustBounds, false);
        int radius = ta.getDimensionPixelSize(R.styleable.RoundButton_rb_radius, 0);
        ta.recycle();

        RoundButtonDrawable drawable = new RoundButtonDrawable();
        drawable.setBgData(bgColor);
        drawable.setStrokeData(borderWidth, borderColor);
        if (radius > 0) {
            drawable.setCornerRadius(radius);
            adjustBounds = false;
        }
        drawable.setIsRadiusAdjustBounds(adjustBounds);
        return drawable;
    }

    /** Fill colors per state; null means no fill. */
    public void setBgData(@Nullable ColorStateList colors) {
        mFillColors = colors;
        setColor(colors);
    }

    /** Border width in px and colors per state. */
    public void setStrokeData(int width, @Nullable ColorStateList colors) {
        mStrokeWidth = width;
        mStrokeColors = colors;
        setStroke(width, colors);
    }

    public void setStrokeColors(@Nullable ColorStateList colors) {
        setStrokeData(mStrokeWidth, colors);
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setIsRadiusAdjustBounds(boolean isRadiusAdjustBounds) {
        mRadiusAdjustBounds = isRadiusAdjustBounds;
        if (isRadiusAdjustBounds) {
            setCornerRadius(getBounds().height() / 2f);
        }
    }

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        if (mRadiusAdjustBounds) {
            setCornerRadius(Math.min(r.width(), r.height()) / 2f);
        }
    }

    @Override
    public boolean isStateful() {
        return (mFillColors != null && mFillColors.isStateful())
                || (mStrokeColors != null && mStrokeColors.isStateful())
                || super.isStateful();
    }
}
