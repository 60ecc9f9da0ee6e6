// Stand-in for LikeButton (not served by any registry here): a heart toggle button; a tap flips liked/unliked with a small bounce and reports it to the OnLikeListener.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LikeButton extends FrameLayout implements View.OnClickListener {
    private static final String NS_AUTO = "http://schemas.android.com/apk/res-auto";

    private final ImageView icon;
    private Drawable likeDrawable;
    private Drawable unLikeDrawable;
    private boolean isChecked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Optional icons from the layout (app:like_drawable / app:unlike_drawable), read by name.
        likeDrawable = readDrawable(context, attrs, "like_drawable");
        unLikeDrawable = readDrawable(context, attrs, "unlike_drawable");
        if (likeDrawable == null) {
            likeDrawable = new HeartDrawable(Color.parseColor("#FF4C6A"), true);
        }
        if (unLikeDrawable == null) {
            unLikeDrawable = new HeartDrawable(Color.parseColor("#BBBBBB"), false);
        }
        icon.setImageDrawable(unLikeDrawable);
        setOnClickListener(this);
    }

    private static Drawable readDrawable(Context context, AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        int resId = attrs.getAttributeResourceValue(NS_AUTO, name, 0);
        if (resId == 0) {
            resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/" + context.getPackageName(), name, 0);
        }
        if (resId == 0) {
            return null;
        }
        try {
            return context.getDrawable(resId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A tap: asks isClick(), flips the state, bounces the icon and reports liked/unLiked. */
    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        if (likeListener != null && !likeListener.isClick()) {
            return;
        }
        setLiked(!isChecked);
        icon.animate().cancel();
        icon.setScaleX(0.6f);
        icon.setScaleY(0.6f);
        icon.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        if (likeListener != null) {
            if (isChecked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    /** Sets the state without calling the listener. */
    public void setLiked(Boolean status) {
        isChecked = status != null && status;
        icon.setImageDrawable(isChecked ? likeDrawable : unLikeDrawable);
    }

    public boolean isLiked() {
        return isChecked;
    }

    /** A heart shape, filled or outlined, scaled to its bounds. */
    private static final class HeartDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartDrawable(int color, boolean filled) {
            paint.setColor(color);
            paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            float size = Math.min(bounds.width(), bounds.height()) * 0.8f;
            float left = bounds.centerX() - size / 2;
            float top = bounds.centerY() - size / 2;
            paint.setStrokeWidth(Math.max(1f, size / 12));
            path.reset();
            path.moveTo(left + size / 2, top + size * 0.95f);
            path.cubicTo(left - size * 0.1f, top + size * 0.5f, left + size * 0.05f, top - size * 0.05f, left + size / 2, top + size * 0.25f);
            path.cubicTo(left + size * 0.95f, top - size * 0.05f, left + size * 1.1f, top + size * 0.5f, left + size / 2, top + size * 0.95f);
            path.close();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
