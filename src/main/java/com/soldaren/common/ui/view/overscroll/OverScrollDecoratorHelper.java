package com.soldaren.common.ui.view.overscroll;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a RecyclerView an elastic over-scroll: dragged past its first or last item, the list
 * follows the finger with resistance and springs back when released.
 */
public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private static final float DRAG_RATIO = 0.33f;
    private static final int BOUNCE_BACK_MS = 300;

    @SuppressLint("ClickableViewAccessibility")
    public static void setUpOverScroll(final RecyclerView recyclerView, final int orientation) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        final boolean vertical = orientation == ORIENTATION_VERTICAL;
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float lastPos;
            private boolean tracking = false;
            private boolean overScrolling = false;
            private ObjectAnimator bounceAnimator;

            private void stopBounce(View v) {
                if (bounceAnimator != null) {
                    bounceAnimator.cancel();
                    bounceAnimator = null;
                }
                overScrolling = offset(v) != 0;
            }

            private float pos(MotionEvent e) {
                return vertical ? e.getRawY() : e.getRawX();
            }

            private float offset(View v) {
                return vertical ? v.getTranslationY() : v.getTranslationX();
            }

            private void setOffset(View v, float value) {
                if (vertical) {
                    v.setTranslationY(value);
                } else {
                    v.setTranslationX(value);
                }
            }

            private boolean canScroll(int direction) {
                return vertical ? recyclerView.canScrollVertically(direction) : recyclerView.canScrollHorizontally(direction);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        stopBounce(v);
                        lastPos = pos(event);
                        tracking = true;
                        return false;
                    case MotionEvent.ACTION_MOVE: {
                        if (!tracking) {
                            stopBounce(v);
                            lastPos = pos(event);
                            tracking = true;
                            return false;
                        }
                        float p = pos(event);
                        float delta = p - lastPos;
                        lastPos = p;
                        float current = offset(v);
                        boolean atStart = !canScroll(-1);
                        boolean atEnd = !canScroll(1);
                        if (overScrolling || (delta > 0 && atStart) || (delta < 0 && atEnd)) {
                            float next = current + delta * DRAG_RATIO;
                            // Moving back across the resting point ends the over-scroll.
                            if ((current > 0 && next < 0) || (current < 0 && next > 0)) {
                                next = 0;
                            }
                            setOffset(v, next);
                            overScrolling = next != 0;
                            return overScrolling;
                        }
                        return false;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tracking = false;
                        if (overScrolling || offset(v) != 0) {
                            overScrolling = false;
                            ObjectAnimator animator = ObjectAnimator.ofFloat(v, vertical ? "translationY" : "translationX", offset(v), 0f);
                            animator.setDuration(BOUNCE_BACK_MS);
                            animator.setInterpolator(new DecelerateInterpolator());
                            animator.start();
                            bounceAnimator = animator;
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
