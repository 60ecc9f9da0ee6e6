/*
 * Holds content in a CoordinatorLayout that the user can drag downwards to dismiss, moving the
 * whole layout through translationY. A downward move past the touch slop is intercepted only after
 * a child has reported through onChildViewScrollTop that it is at its top, and only while no
 * animation runs. onTouchEvent then follows the finger, and on release it chooses between slideOut
 * and snapBack based on drag speed and distance. animationIn and animationOut run the enter and
 * exit animations. Every path reports progress as translation divided by height to
 * SlideFractionListener, and SlideOutListener hears when a slide out or slide in finishes.
 */
package com.soldaren.wallpaper.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * 可向下拖动关闭的布局
 */
public class SlideDrawerLayout extends CoordinatorLayout {

    private int touchSlop;
    /**
     * Time of ACTION_DOWN in ms, used together with the final translation to estimate the release
     * speed.
     */
    private long touchDownTime;
    /**
     * True while an enter, exit or snap-back animation runs. It blocks interception, a second
     * slideOut and animationIn.
     */
    private boolean animating = false;
    /**
     * Raw y of the down event. onTouchEvent overwrites it on each move, so it then holds the
     * previous pointer position.
     */
    private float touchDownY = 0;
    /**
     * Signed y change of the latest move event; a positive value means the finger moved down.
     */
    private float lastDeltaY = 0;
    private final float flingVelocityThreshold = 1500; // 超过这个速度的划动就被认为是 fling 事件
    private boolean childAtTop = false;
    private SlideFractionListener slideFractionListener;
    private SlideOutListener slideOutListener;
    private boolean slideEnabled = true;

    public SlideDrawerLayout(@NonNull Context context) {
        this(context, null);
    }

    public SlideDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
        setStatusBarBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Animates translationY from its current value to 0 in 150ms. Example: starting at 300px on a
     * 1000px layout, halfway through it is at 150px and reports a fraction of 0.15. With no height
     * yet, the reset happens immediately.
     */
    private void snapBack() {
        if (getHeight() == 0) {
            setTranslationY(0);
            if (slideFractionListener != null) {
                slideFractionListener.onSlideFraction(0);
            }
            return;
        }

        float startTranslationY = getTranslationY();
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float reverseAnimatedValue = 1 - animation.getAnimatedFraction();
                float currentY = startTranslationY * reverseAnimatedValue;

                float fraction = currentY / getHeight();

                if (slideFractionListener != null) {
                    slideFractionListener.onSlideFraction(fraction);
                }
                if (reverseAnimatedValue == 0) {
                    animating = false;
                }
                setTranslationY(currentY);
            }
        });
        animator.start();
        animating = true;
    }

    /**
     * Moves from the current translation to the full height in 200ms, then calls onSlideOut.
     * Example: starting at 300 of 1000px, an animated fraction of 0.5 gives 650px, reported as
     * 0.65. With zero height, both end callbacks fire at once.
     */
    private void slideOut() {
        if (animating) {
            return;
        }

        final float height = getHeight();
        if (height == 0) {
            if (slideFractionListener != null) {
                slideFractionListener.onSlideFraction(1.0f);
            }
            if (slideOutListener != null) {
                slideOutListener.onSlideOut();
            }
            return;
        }

        final float startTranslationY = getTranslationY();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = animation.getAnimatedFraction();
                float translationY = (height - startTranslationY) * animatedFraction + startTranslationY;
                if (slideFractionListener != null) {
                    slideFractionListener.onSlideFraction(translationY / height);
                }
                setTranslationY(translationY);

                // Only the final frame, whose fraction is exactly 1, fires onSlideOut and clears
                // animating.
                if (animatedFraction == 1.0f) {
                    if (slideOutListener != null) {
                        slideOutListener.onSlideOut();
                    }
                    animating = false;
                }
            }
        });
        animator.start();
        animating = true;
    }

    /**
     * Makes the view visible, jumps it down by its full height, and animates it back to 0 in
     * 200ms, finishing with onSlideIn.
     */
    private void slideIn() {
        setVisibility(VISIBLE);
        final float height = getHeight();
        if (height == 0) {
            if (slideFractionListener != null) {
                slideFractionListener.onSlideFraction(0);
            }
            if (slideOutListener != null) {
                slideOutListener.onSlideIn();
            }
            return;
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(200);
        // Set before the first frame, so the content starts fully below its resting place.
        setTranslationY(height);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float reverseAnimatedFraction = 1 - animation.getAnimatedFraction();
                float translationY = height * reverseAnimatedFraction;
                if (slideFractionListener  != null) {
                    slideFractionListener.onSlideFraction(translationY / height);
                }
                setTranslationY(translationY);
                if (reverseAnimatedFraction == 0) {
                    if (slideOutListener != null) {
                        slideOutListener.onSlideIn();
                    }
                    animating = false;
                }
            }
        });
        animator.start();
        animating = true;
    }

    private void initTouchSlop() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    /**
     * 启动"显示"动画
     */
    public void animationIn() {
        if (animating) {
            return;
        }

        // The view is hidden until slideIn runs. When the height is still 0, the slide is posted
        // so it runs after layout has given the view a size.
        setVisibility(INVISIBLE);
        if (getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    slideIn();
                }
            });
        } else {
            slideIn();
        }
    }

    /**
     * 启动"收起"动画
     */
    public void animationOut() {
        slideOut();
    }

    /**
     * 子 View 通过该方法将自身是否滚动到顶部的状态传递给当前 Layout，
     * 滚动到顶部之后下拉手势可以直接交给当前 Layout 处理。
     * @param atTop 子 View 是否滚动到顶部
     */
    public void onChildViewScrollTop(boolean atTop) {
        // While this is false, onInterceptTouchEvent never intercepts a move.
        childAtTop = atTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When slideEnabled is false, or the event is null, the CoordinatorLayout default handling
        // is used and no dragging takes place.
        if (!slideEnabled || ev == null) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Intercepts once the finger is at least touchSlop below the down position, the
                // child is at its top and no animation runs. Upward drags stay with the child.
                return (ev.getRawY() - touchDownY >= touchSlop && childAtTop && !animating);
            case MotionEvent.ACTION_DOWN:
                // DOWN records the starting point and falls through to return false, so the child
                // still receives the gesture.
                lastDeltaY = 0;
                touchDownY = ev.getRawY();
                touchDownTime = System.currentTimeMillis();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideEnabled || event == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // touchDownY is reused as the previous position, so this is the change since the
                // last event.
                lastDeltaY = event.getRawY() - touchDownY;
                touchDownY = event.getRawY();

                // Translation is clamped at 0, so the layout cannot be dragged above its resting
                // place.
                if (getTranslationY() + lastDeltaY < 0) {
                    setTranslationY(0);
                    break;
                }
                float newY = getTranslationY() + lastDeltaY;
                float fraction = newY / getHeight();
                if (slideFractionListener != null) {
                    slideFractionListener.onSlideFraction(fraction);
                }
                setTranslationY(newY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Speed in px/s is the total translation divided by the whole gesture time. For
                // example, 600px after 300ms gives 2000, above the 1500 threshold. A fast gesture
                // closes when the last move was downward or zero and springs back when it was
                // upward. Slower gestures close only when dragged past half the height.
                float speed = getTranslationY() * 1000.0f / (System.currentTimeMillis() - touchDownTime);
                if (lastDeltaY >= 0 && speed > flingVelocityThreshold) {
                    // fling 快速下滑
                    slideOut();
                } else if (lastDeltaY <= 0 && speed > flingVelocityThreshold) {
                    // fling 快速上滑
                    snapBack();
                } else if (getTranslationY() > getHeight() / 2) {
                    // 下拉超过一半高度
                    slideOut();
                } else {
                    snapBack();
                }
            default:
                break;
        }
        // When sliding is enabled, every event is consumed, so MOVE and UP keep arriving here.
        return true;
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
    }

    /**
     * When disabled, both touch methods defer to CoordinatorLayout and no dragging happens.
     */
    public void setSlideEnable(boolean enable) {
        this.slideEnabled = enable;
    }

    public void setSlideFractionListener(SlideFractionListener slideFractionListener) {
        this.slideFractionListener = slideFractionListener;
    }

    public void setSlideOutListener(SlideOutListener slideOutListener) {
        this.slideOutListener = slideOutListener;
    }

    public interface SlideFractionListener {
        void onSlideFraction(@FloatRange(from = 0, to = 1.0) float fraction);
    }

    public interface SlideOutListener {
        void onSlideOut();
        void onSlideIn();
    }
}
