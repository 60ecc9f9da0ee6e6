/*
 * Floating in-call button that inflates a layout with a state label and drags its own window by
 * handling its own touches. The window's WindowManager.LayoutParams come from a FloatViewListener,
 * which must be set before touches have any effect. Each move edits those params in place and
 * calls onLayoutParamsUpgrade so the host can apply them. On release the window snaps to one
 * screen edge, and a release close to the press point is reported through onClicked.
 */
package com.soldaren.core.incallui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.core.incallui.R;

/**
 * 通话中悬浮窗
 */
public class FloatWindowView extends FrameLayout implements View.OnTouchListener {

    /**
     * Pixel distance the finger may drift between down and up while the gesture still counts as a
     * click.
     */
    private final int touchSlop;

    private float downTouchX;
    private float downTouchY;

    /**
     * Display width in pixels, read once at construction; its midpoint picks the edge the window
     * snaps to.
     */
    private final int screenWidth;
    /**
     * Horizontal window position kept as a float, so small drags accumulate instead of being lost
     * to int truncation before being written to params.x.
     */
    private float windowOffsetX;

    /**
     * Raw position of the previous event; each move applies only the change since then.
     */
    private float lastTouchX;
    private float lastTouchY;

    private TextView stateLabel;

    private FloatViewListener listener;

    public FloatWindowView(@NonNull Context context) {
        this(context, null);
    }

    public FloatWindowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        inflateView(context);
        setOnTouchListener(this);
    }

    protected void inflateView(Context context) {
        View parent = LayoutInflater.from(context).inflate(R.layout.incallui_layout_float_window_button, this);
        stateLabel = parent.findViewById(R.id.stateLabel);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no listener or params there is no window to move, but returning true still claims
        // the gesture so later events keep arriving here.
        WindowManager.LayoutParams params = listener != null ? listener.getLayoutParams() : null;
        if (params == null){
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getRawX();
            lastTouchY = event.getRawY();

            downTouchX = event.getRawX();
            downTouchY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currTouchY = event.getRawY();
            float currTouchX = event.getRawX();

            // The offset grows as the finger moves left: going from raw X 300 to 280 adds 20.
            windowOffsetX += lastTouchX - currTouchX;

            // Vertical position follows the finger directly: a drag from raw Y 500 to 530 adds 30
            // to params.y.
            params.y = (int) (params.y + currTouchY - lastTouchY);
            params.x = (int) windowOffsetX;

            lastTouchY = currTouchY;
            lastTouchX = currTouchX;

            listener.onLayoutParamsUpgrade(this);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float currTouchY = event.getRawY();
            float currTouchX = event.getRawX();

            windowOffsetX += lastTouchX - currTouchX;

            params.y = (int) (params.y + currTouchY - lastTouchY);
            // On a 1080-pixel-wide screen an offset of 600 snaps to 1080 and an offset of 400
            // snaps to 0; lastTouchX is reset too, and the next ACTION_DOWN overwrites it.
            if (windowOffsetX > screenWidth / 2f) {
                windowOffsetX = lastTouchX = screenWidth;
            } else {
                windowOffsetX = lastTouchX = 0;
            }
            params.x = (int) windowOffsetX;

            listener.onLayoutParamsUpgrade(this);

            lastTouchY = currTouchY;
            // CANCEL still snaps the window but never counts as a click.
            if (event.getAction() == MotionEvent.ACTION_UP){
                //通过 up 的位置确定是否点击了窗口的某些部位，如果没有移动，就认为是点击了对应的view
                if (Math.abs(currTouchY - downTouchY) <= touchSlop &&
                        Math.abs(currTouchX - downTouchX) <= touchSlop){
                    listener.onClicked();
                }
            }
        }
        return true;
    }

    public void setFloatViewListener(FloatViewListener listener) {
        this.listener = listener;
    }

    /**
     * Null text is ignored and the current label is kept.
     */
    public void setStateLabel(String stateInfo){
        if (stateInfo != null && stateLabel != null){
            stateLabel.setText(stateInfo);
        }
    }

    /**
     * getLayoutParams supplies the params that onTouch changes in place; onLayoutParamsUpgrade
     * follows every change.
     */
    public interface FloatViewListener{
        WindowManager.LayoutParams getLayoutParams();
        void onLayoutParamsUpgrade(View view);

        void onClicked();
    }
}
