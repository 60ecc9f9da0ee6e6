/*
 * A ScrollView whose content has a header of height scrHeaderHeight above an inner scrollable
 * reached through IinnerScroll, and it passes one vertical drag between itself and that inner
 * view. While the header is visible it scrolls itself. Once the header is scrolled out, an upward
 * drag goes to the inner view, and a downward drag comes back when the inner view is at its start.
 * Each hand-off sends synthetic events: starting one sends a cancel to this view's own pipeline
 * and a down to the inner view, and ending one sends a cancel to the inner view. Without an
 * IinnerScroll it acts as a ScrollView apart from its interception rule.
 */
package com.soldaren.wallpaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {
    /**
     * Position of the previous event, updated after each dispatch, so deltas in
     * onInterceptTouchEvent and onTouchEvent are measured per event, not from the down.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * True while the inner view receives the drag; the begin and end steps check it, so each
     * hand-off sends its synthetic events once.
     */
    private boolean intercepting;
    private int scrHeaderHeight = 0;
    /**
     * Minimum vertical movement in pixels between two events before this view intercepts.
     */
    private int interceptSlop = 5;
    private IinnerScroll innerScroll;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void sendInnerEvent(MotionEvent baseEvent, int action) {
        // The copy keeps only the times, the given action and this view's local coordinates, with
        // meta state 0.
        MotionEvent event = MotionEvent.obtain(baseEvent.getDownTime(),
                baseEvent.getEventTime(),
                action,
                baseEvent.getX(),
                baseEvent.getY(),
                0);
        try {
            innerScroll.handlEvent(event);
            event.recycle();
        } catch (Exception e) {

        }
    }

    private void dispatchSuperEvent(MotionEvent baseEvent, int action) {
        MotionEvent event = MotionEvent.obtain(baseEvent.getDownTime(),
                baseEvent.getEventTime(),
                action,
                baseEvent.getX(),
                baseEvent.getY(),
                0);
        try {
            super.dispatchTouchEvent(event);
            event.recycle();
        } catch (Exception e) {
        }
    }

    private void beginInnerScroll(MotionEvent e) {
        if (intercepting) {
            return;
        }
        intercepting = true;
        // Cancelling first resets ScrollView's own drag tracking, and the down gives the inner
        // view a fresh gesture that starts at the current point.
        dispatchSuperEvent(e, MotionEvent.ACTION_CANCEL);
        sendInnerEvent(e, MotionEvent.ACTION_DOWN);
    }

    private void endInnerScroll(MotionEvent e) {
        if (!intercepting) {
            return;
        }
        intercepting = false;
        sendInnerEvent(e, MotionEvent.ACTION_CANCEL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (innerScroll == null) {
            boolean handled = super.dispatchTouchEvent(ev);
            lastRawX = ev.getRawX();
            lastRawY = ev.getRawY();
            return handled;
        }

        // A downward finger move while the inner view is at its start ends the hand-off before
        // ScrollView handles the event, so this view scrolls the header back in.
        if (ev.getRawY() - lastRawY > 0 && ev.getAction() == MotionEvent.ACTION_MOVE
                && !innerScroll.isNotStartPos()) {
            endInnerScroll(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            intercepting = false;
        }

        boolean b = super.dispatchTouchEvent(ev);
        lastRawX = ev.getRawX();
        lastRawY = ev.getRawY();
        return b;
    }

    public int getScrHeaderHeight() {
        return scrHeaderHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float newRawX = ev.getRawX();
            float newRawy = ev.getRawY();

            // Mostly horizontal moves, and vertical moves under interceptSlop since the previous
            // event, are left to the children. Otherwise ScrollView still sees the event so its
            // state stays current, and this view intercepts.
            if (Math.abs(newRawX - lastRawX) > Math.abs(newRawy - lastRawY)
                    || Math.abs(newRawy - lastRawY) < interceptSlop) {
                return false;
            }
            super.onInterceptTouchEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning 0 stops ScrollView from scrolling on its own to bring a focused or requested
        // child rectangle into view.
        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (innerScroll == null) {
            return super.onTouchEvent(ev);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int newRawY = (int) ev.getRawY();
            // 手指向下滑动且内部列表不在起始位置
            if ((newRawY > lastRawY && innerScroll.isNotStartPos())
                    // 手指向上滑动且头部已滚出
                    || (newRawY < lastRawY && getScrollY() >= scrHeaderHeight)) {
                beginInnerScroll(ev);
                try {
                    return innerScroll.handlEvent(ev);
                } catch (Exception e) {
                    return false;
                }
            } else {
                endInnerScroll(ev);
                // Scrolls by the per-event delta: lastRawY 500 and newRawY 480 add 20 to scrollY,
                // and ScrollView's scrollTo keeps the result within the content range.
                scrollTo(getScrollX(), (int) (lastRawY - newRawY) + getScrollY());
            }
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && intercepting) {
            // The inner view gets a real up only if it reports having scrolled; otherwise its
            // gesture ends with a cancel.
            if (innerScroll.isScrolled()) {
                sendInnerEvent(ev, MotionEvent.ACTION_UP);
            } else {
                sendInnerEvent(ev, MotionEvent.ACTION_CANCEL);
            }
            return true;
        }

        // Exceptions from ScrollView's own handling turn into false, as do those from the inner
        // handler above.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setInnerScroll(IinnerScroll i) {
        innerScroll = i;
    }

    public void setScrHeaderHegiht(int scrHeaderHeight) {
        this.scrHeaderHeight = scrHeaderHeight;
    }
}
