/*
 * Animates a light bitmap sweeping diagonally across the view, repeating every few seconds.
 * onSizeChanged derives the tilt angle and the sweep length from the view size, and it starts the
 * loop once a size is known. postStart runs a ValueAnimator that moves currentY from above the
 * view to the sweep length in one second. The update listener stores each value and redraws, and
 * the end listener restarts the same animator after a five-second delay. The started and
 * scanEnabled flags decide when attaching, detaching, start and stop begin or end this loop.
 */
package com.soldaren.wallpaper.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.wallpaper.R;

import java.lang.ref.WeakReference;

/**
 * 扫描线动画效果，每隔 5 秒钟一次。
 */
public class ScanningView extends View {

    private static final long restartDelay = 5000;
    private static final long animationDuration = 1000;

    private Bitmap bitmap;
    private Paint paint;
    private Rect srcRect;
    private RectF destRect;
    /**
     * Sweep distance in px. It stays 0 until onSizeChanged runs, and every start path checks that
     * it is positive.
     */
    private float scanLength;
    private double angleDegrees;
    private ValueAnimator animator;
    /**
     * started means a start has been posted. scanEnabled comes from the XML flag or from start().
     */
    private boolean started = false;
    private boolean scanEnabled = true;

    private float startY;
    private float currentY;
    private int lightResId;

    public ScanningView(@NonNull Context context) {
        super(context);
        lightResId = R.drawable.scanning_view_light;
        initResources();
    }

    private void initResources() {
        bitmap = BitmapFactory.decodeResource(getResources(), lightResId);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        destRect = new RectF();
        // Starting one bitmap height above the origin keeps the light fully off-screen before the
        // sweep begins.
        startY = -bitmap.getHeight();
        currentY = startY;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
    }

    /**
     * Returns without creating an animator while the size is unknown, so callers must null-check
     * animator afterwards.
     */
    private void createAnimator() {
        if (scanLength <= 0) {
            return;
        }
        animator = ValueAnimator.ofFloat(startY, scanLength);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(animationDuration);
        animator.addListener(new AnimationEndListener(this));
        animator.addUpdateListener(new ViewUpdateListener(this));
    }

    private void postStart() {
        started = true;
        // post 到消息队列中执行
        post(new Runnable() {
            @Override
            public void run() {
                // An existing animator is cancelled and run again from the beginning; otherwise a
                // new one is created.
                if (animator == null) {
                    createAnimator();
                } else {
                    animator.cancel();
                }

                if (animator != null) {
                    animator.start();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // started is cleared only when an animator existed, which lets onAttachedToWindow restart
        // the loop after a later attach.
        if (animator != null) {
            started = false;
        }
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!started && scanLength > 0 && scanEnabled) {
            postStart();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.save();
            // 旋转倾斜的角度
            canvas.rotate((float) -angleDegrees);
            // 上下移动
            canvas.translate(-1.0f * getWidth() / 2, currentY);
            // The rotation pivots on the top-left corner. The half-width shift to the left,
            // together with destRect's wide horizontal span, keeps the tilted band covering the
            // view.
            canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 根据已知高度和角度求得最大扫描长度
        double degrees = Math.atan(h * 1.0 / w);
        // Example: w = 300 and h = 400 give atan(4/3), about 53.13 degrees, with a sine of 0.8, so
        // scanLength = 2 * 300 * 0.8 = 480px.
        angleDegrees = Math.toDegrees(degrees);
        scanLength = (float) (2 * w * Math.sin(degrees));

        // 根据最大扫描矩形宽度计算原始矩形位置
        int maxDegree = Math.max(w, h);
        // The rect spans from -max(w, h) to 2 * max(w, h) horizontally and one bitmap height
        // vertically. For a 300x400 view that is -400 to 800.
        destRect.set(-maxDegree, 0, maxDegree * 2, bitmap.getHeight());

        if (!started && scanLength > 0 && scanEnabled) {
            postStart();
        }
    }

    /**
     * When the size is not known yet, requestLayout is asked for instead, and onSizeChanged posts
     * the start once a positive sweep length exists.
     */
    public void start() {
        scanEnabled = true;
        if (scanLength > 0) {
            postStart();
        } else {
            requestLayout();
        }
    }

    /**
     * Cancels and discards the animator along with its listeners, and parks the light back above
     * the view. A later start builds a new animator.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator = null;
        }
        currentY = startY;
    }

    public ScanningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScanningView);
        // Attribute index 1 picks the light drawable and index 0 the enable flag. The
        // single-argument constructor skips both and uses the defaults.
        lightResId = array.getResourceId(1, R.drawable.scanning_view_light);
        scanEnabled = array.getBoolean(0, true);
        array.recycle();

        initResources();
    }

    /**
     * Both listeners hold the view only through a WeakReference, so the animator does not keep the
     * view strongly reachable.
     */
    private static class AnimationEndListener extends AnimatorListenerAdapter {

        private WeakReference<ScanningView> viewRef = null;

        public AnimationEndListener(ScanningView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            // 当动画结束时，重新启动动画显示
            ValueAnimator animator = viewRef.get().animator;
            if (animator != null) {
                // Reuses the view's current animator. Setting the delay before start makes each
                // later sweep wait 5 seconds.
                animator.setStartDelay(restartDelay);
                animator.start();
            }
        }
    }

    private static class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private WeakReference<ScanningView> viewRef = null;

        public ViewUpdateListener(ScanningView view) {
            viewRef = new WeakReference<>(view);
        }


        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }

            // Each animated value goes straight into currentY, and postInvalidate schedules onDraw
            // to paint it.
            viewRef.get().currentY = (float) animation.getAnimatedValue();
            viewRef.get().postInvalidate();
        }
    }
}
