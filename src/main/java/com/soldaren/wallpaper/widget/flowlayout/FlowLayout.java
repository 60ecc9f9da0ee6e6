package com.soldaren.wallpaper.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局。设置了最大行数且处于收起状态时只显示前 maxLines 行；
 * 有展开 view 时，它在内容超出最大行数（或已展开）的情况下显示在最后一行的末尾。
 */
public class FlowLayout extends ViewGroup {

    private int maxLines = 0;
    private boolean expend = false;
    private View expendView;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void expend(boolean expend) {
        this.expend = expend;
        requestLayout();
    }

    public boolean isExpend() {
        return expend;
    }

    /**
     * 展开 view 需已作为最后一个子 view 加入
     */
    protected void setExpendView(View view) {
        this.expendView = view;
    }

    private boolean isLimited() {
        return maxLines > 0 && !expend;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int[] size = placeChildren(available, false);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(size[0] + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(getWidth() - getPaddingLeft() - getPaddingRight(), true);
    }

    private int childWidth(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int childHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * 逐行摆放标签；layout 为 false 时只计算尺寸。返回 {内容宽, 内容高}
     */
    private int[] placeChildren(int available, boolean layout) {
        int tagCount = getChildCount() - (expendView != null ? 1 : 0);
        int expendWidth = expendView != null ? childWidth(expendView) : 0;

        // 先判断是否超出最大行数
        int lines = countLines(tagCount, available);
        boolean overflow = maxLines > 0 && lines > maxLines;
        boolean showExpend = expendView != null && overflow;

        int x = 0, y = 0, lineHeight = 0, line = 1, maxWidth = 0;
        boolean stopped = false;
        for (int i = 0; i < tagCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = childWidth(child);
            int h = childHeight(child);
            if (x > 0 && x + w > available) {
                if (isLimited() && line >= maxLines) {
                    stopped = true;
                }
                if (!stopped) {
                    line++;
                    y += lineHeight;
                    x = 0;
                    lineHeight = 0;
                }
            }
            // 收起状态下，最后一行要给展开 view 留出位置
            if (!stopped && isLimited() && showExpend && line == maxLines && x + w + expendWidth > available && x > 0) {
                stopped = true;
            }
            if (stopped) {
                if (layout) {
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (layout) {
                layoutChild(child, x, y);
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            maxWidth = Math.max(maxWidth, x);
        }

        if (expendView != null) {
            if (showExpend) {
                if (x > 0 && x + expendWidth > available) {
                    y += lineHeight;
                    x = 0;
                    lineHeight = 0;
                }
                if (layout) {
                    layoutChild(expendView, x, y);
                }
                x += expendWidth;
                lineHeight = Math.max(lineHeight, childHeight(expendView));
                maxWidth = Math.max(maxWidth, x);
            } else if (layout) {
                expendView.layout(0, 0, 0, 0);
            }
        }
        return new int[]{maxWidth, y + lineHeight};
    }

    private int countLines(int tagCount, int available) {
        int x = 0, lines = 0;
        for (int i = 0; i < tagCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = childWidth(child);
            if (lines == 0 || (x > 0 && x + w > available)) {
                lines++;
                x = 0;
            }
            x += w;
        }
        return lines;
    }

    private void layoutChild(View child, int x, int y) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int left = getPaddingLeft() + x + lp.leftMargin;
        int top = getPaddingTop() + y + lp.topMargin;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
