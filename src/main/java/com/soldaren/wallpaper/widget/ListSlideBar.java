/*
 * Draws a vertical column of labels, A to Z and # by default, spaced evenly over the padded
 * height, and turns touches into label selections. onTouchEvent shows a faint background while
 * pressed. It maps each DOWN or MOVE y coordinate to a row in handleTouchY, which reports that
 * row's label through TouchEventListener only when the row changes. UP or CANCEL clears the
 * background and forgets the remembered row.
 */
package com.soldaren.wallpaper.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.soldaren.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSlideBar extends View {
    private TouchEventListener touchListener;
    private final int initialIndex = -1;
    /**
     * Holds the last reported row, or -1 when none has been reported, so dragging within one row
     * reports it only once.
     */
    private int lastIndex = -1;
    private List<String> textList = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"));
    private Paint paint;

    public ListSlideBar(Context context) {
        this(context, null);
    }

    public ListSlideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSlideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#6bc981"));
        paint.setTextSize(DensityUtils.sp2px(11));
    }

    private void handleTouchY (float y) {
        // Row height is the padded height divided by the label count, using integer division. For
        // example, 540px with no padding and 27 labels gives 20px rows, so y = 45 maps to row 2,
        // "C".
        int height = (getHeight() - getPaddingTop() - getPaddingBottom()) / textList.size();

        // Touches below the bottom padding edge are ignored. Rows outside the list are dropped by
        // the range check below.
        if (y > getHeight() - getPaddingBottom()) {
            return;
        }
        int index = (int) (y - getPaddingTop()) / height;
        if (index != lastIndex) {
            if (index >= 0 && index < textList.size()) {
                touchListener.onTextTouched(textList.get(index));
                lastIndex = index;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textList.isEmpty()) {
            return;
        }
        int height = (getHeight() - getPaddingTop() - getPaddingBottom()) / textList.size();

        for (int i = 0; i < textList.size(); i++) {
            // This is the centre of row i. The baseline offset (bottom - top) / 2 - bottom centres
            // the glyph box on it, and startX centres each label horizontally.
            int baseY = i * height + height / 2 + getPaddingTop();
            String text = textList.get(i);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseLineY = baseY + (fm.bottom - fm.top) / 2 - fm.bottom;
            float textWidth = paint.measureText(text);
            float startX = (getWidth() - textWidth) / 2;

            canvas.drawText(text, startX, baseLineY, paint);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // 没有监听器时交给默认处理
        if (touchListener == null) {
            return super.onTouchEvent(event);
        }

        // Once a listener is set, every action returns true, so the view keeps receiving MOVE and
        // UP after DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(Color.parseColor("#0f000000"));
                touchListener.onTouchStart();
                handleTouchY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting lastIndex lets the next press report the same label again.
                lastIndex = -1;
                touchListener.onTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Null or empty input is ignored, so the list keeps at least one label. Otherwise the entries
     * are copied into the view's own list.
     */
    public void setTextList(List<String> textList) {
        if (textList == null || textList.isEmpty()) {
            return;
        }
        this.textList.clear();
        this.textList.addAll(textList);
        // 文字列表变化后重绘
        invalidate();
    }

    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchListener = touchEventListener;
    }

    /**
     * onTouchStart runs once per press, before the first onTextTouched of that press, and
     * onTouchEnd runs on release or cancel.
     */
    public interface TouchEventListener {
        void onTouchStart();
        void onTouchEnd();
        /**
         * 触摸到某个文字时的回调
         * @param content ListSlideBar当前选中的内容
         */
        void onTextTouched(String content);
    }
}
