package com.soldaren.lockscreen.unlockcontrol;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldaren.lockscreen.R;

/**
 * Nine dots in three rows. Sliding a finger across them draws a pattern, given on lifting as the
 * touched dot indexes (0 top-left to 8 bottom-right) joined by ",", e.g. "0,1,2,5".
 */
public class SudokuPadView extends LinearLayout {
    public interface PatternListener {
        void onPatternComplete(String pattern);
    }

    private final ImageView[] dots = new ImageView[9];
    private final StringBuilder pattern = new StringBuilder();
    private final boolean[] touched = new boolean[9];
    private PatternListener listener;

    public SudokuPadView(Context context) {
        this(context, null);
    }

    public SudokuPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER);
            for (int col = 0; col < 3; col++) {
                ImageView dot = new ImageView(context);
                dot.setScaleType(ImageView.ScaleType.CENTER);
                dot.setImageResource(R.drawable.lockscreen_password_dot);
                line.addView(dot, new LayoutParams(size, size));
                dots[row * 3 + col] = dot;
            }
            addView(line);
        }
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    public void reset() {
        pattern.setLength(0);
        for (int i = 0; i < dots.length; i++) {
            touched[i] = false;
            dots[i].setImageResource(R.drawable.lockscreen_password_dot);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                touch(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_MOVE:
                touch(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null && pattern.length() > 0) {
                    listener.onPatternComplete(pattern.toString());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds the dot under the screen point, once per pattern. */
    void touch(float rawX, float rawY) {
        Rect bounds = new Rect();
        for (int i = 0; i < dots.length; i++) {
            if (!touched[i] && dots[i].getGlobalVisibleRect(bounds) && bounds.contains((int) rawX, (int) rawY)) {
                touched[i] = true;
                dots[i].setImageResource(R.drawable.lockscreen_password_filled);
                if (pattern.length() > 0) {
                    pattern.append(',');
                }
                pattern.append(i);
            }
        }
    }
}
