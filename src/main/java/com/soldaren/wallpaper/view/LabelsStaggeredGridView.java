/*
 * A FrameLayout that places label views supplied by an Adapter in at most two rows, positioning
 * each one with explicit top and left margins. Each row takes labels until the spare width no
 * longer allows the maximum horizontal padding. The spare width is then spread over that row's
 * labels as padding between the minimum and the maximum. setAdapter posts the build so it runs
 * once the view has a width, and updateLabelsLayout rebuilds from scratch with the optional
 * background view behind the labels. The setters take effect at the next rebuild.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签布局,可自适应每行显示的标签(像瀑布流布局那样)
 */

public class LabelsStaggeredGridView extends FrameLayout {
    private static final String TAG = LabelsStaggeredGridView.class.getSimpleName();

    /**
     * Labels that would start a third row are not added.
     */
    private static final int MAX_ROWS = 2;
    private Adapter adapter;
    private int horizontalMargin;
    private int verticalMargin;
    /**
     * Each row picks its labels' horizontal padding within these bounds, which default to 5 dp and
     * 20 dp.
     */
    private int minItemHorizontalPadding;//item的最小左右padding
    private int maxItemHorizontalPadding;//item的最大左右padding
    private int itemVerticalPadding;

    public LabelsStaggeredGridView(Context context) {
        super(context);
        initDimensions();

    }

    public LabelsStaggeredGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public LabelsStaggeredGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();

    }

    /**
     * Each label's left margin is the sum, over the labels before it, of the measured width, twice
     * the padding set here and one horizontal margin. The padding is added to the width measured
     * earlier in updateLabelsLayout.
     */
    private void layoutRow(List<View> labelViews, int itemHorizontalPadding, int topMargin) {
        int lastLeftMargin = 0;
        for (View label : labelViews) {
            label.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = topMargin;
            params.leftMargin = lastLeftMargin;
            lastLeftMargin += (label.getMeasuredWidth() + itemHorizontalPadding * 2 + horizontalMargin);
            label.setLayoutParams(params);
            addView(label);
        }
    }


    private void initDimensions() {
        horizontalMargin = CommonUtils.dip2px(10);
        verticalMargin = CommonUtils.dip2px(8);
        minItemHorizontalPadding = CommonUtils.dip2px(5);
        maxItemHorizontalPadding = CommonUtils.dip2px(20);
        itemVerticalPadding = CommonUtils.dip2px(5);
    }

    /**
     * Index 0 puts the background first among the children, so FrameLayout draws it beneath the
     * labels. Calling updateLabelsLayout alone removes it and does not add it back.
     */
    private void attachBackgroundView() {
        updateLabelsLayout();
        if (adapter != null) {
            View backgroundView = adapter.getBackgroundView();
            if (backgroundView != null) {
                addView(backgroundView, 0);
            }
        }
    }

    public void setAdapter(@NonNull Adapter adapter) {
        this.adapter = adapter;
        // Posting defers the build until after layout, because updateLabelsLayout needs
        // getWidth().
        post(() -> {
            attachBackgroundView();
        });

    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public void setItemVerticalPadding(int itemVerticalPadding) {
        this.itemVerticalPadding = itemVerticalPadding;
    }

    public void setMaxItemHorizontalPadding(int maxItemHorizontalPadding) {
        this.maxItemHorizontalPadding = maxItemHorizontalPadding;
    }

    public void setMinItemHorizontalPadding(int minItemHorizontalPadding) {
        this.minItemHorizontalPadding = minItemHorizontalPadding;
    }

    public void setVerticalMargin(int verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    public void updateLabelsLayout() {
        //先将原有的子view移除
        if (getChildCount() > 0) {
            removeAllViews();
        }

        if (adapter == null) {
            return;
        }

        //除去padding后的宽度
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        //当前添加到的行数
        int currentRow = 0;

        List<View> addedLabelViews = new ArrayList<>();
        int lastTopMargin = 0;//每一行的顶部margin
        int lastLeftMargin = 0;//当前行已添加label的宽度之和
        for (int i = 0; i < adapter.getCount(); i++) {
            // An empty pending list means this label opens a new row.
            if (addedLabelViews.size() == 0) {
                currentRow++;
            }
            if (currentRow > MAX_ROWS) {
                return;
            }

            View labelView = adapter.getView(i);
            addedLabelViews.add(labelView);
            // The label is measured before layoutRow sets its padding, and that measured width is
            // what the fit test uses.
            CommonUtils.advanceMeasureView(labelView);
            lastLeftMargin += labelView.getMeasuredWidth();

            int countPerRow = addedLabelViews.size();
            // spareWidth can be negative if a single label is wider than the row. The padding then
            // falls back to the minimum.
            int spareWidth = maxWidth - lastLeftMargin - horizontalMargin * (countPerRow - 1);

            // Example with 300 px available, 10 px margins, padding from 5 to 20 and labels 80, 90
            // and 100 px wide. After 80 the spare is 220, above the 40 that 20 px padding on one
            // label needs. After 90 it is 120, above the 80 for two labels, so the row stays open.
            // After 100 it is 10, below the 30 needed at minimum padding, so the third label is
            // taken back and the row of two gets min(120, 80) / 2 / 2 = 20 px padding.
            boolean label2Newline;
            if (countPerRow > 1 && spareWidth < minItemHorizontalPadding * 2 * countPerRow) {
                // The label does not fit even with the minimum padding: close the row without it
                // and place it again at the start of the next row.
                addedLabelViews.remove(countPerRow - 1);
                lastLeftMargin -= labelView.getMeasuredWidth();
                countPerRow--;
                spareWidth = Math.min(maxWidth - lastLeftMargin - horizontalMargin * (countPerRow - 1),
                        maxItemHorizontalPadding * 2 * countPerRow);
                // Stepping i back retries the removed label as the first of the next row, and
                // getView is called again for that index.
                i--;
                label2Newline = true;
            } else if (spareWidth <= maxItemHorizontalPadding * 2 * countPerRow) {
                //剩余宽度小于"padding*2*countperRow"时, 换行(说明该view是最后一列)
                label2Newline = true;
            } else {
                //在换行间距不超出最大的padding前,如果前一个view放下后剩余宽度大于"padding*2*countperRow",那么可以不换行
                label2Newline = false;
            }

            if (label2Newline) {
                // A single label wider than the row gives a negative share, which is raised to the
                // minimum padding.
                int spareHorizontalPadding = spareWidth / countPerRow / 2;
                if (spareHorizontalPadding < minItemHorizontalPadding) {
                    spareHorizontalPadding = minItemHorizontalPadding;
                }

                layoutRow(addedLabelViews, spareHorizontalPadding, lastTopMargin);
                // Row height comes from the first label plus its vertical padding and the vertical
                // margin, so a row of mixed heights is spaced by its first label.
                lastTopMargin += (addedLabelViews.get(0).getMeasuredHeight() + itemVerticalPadding * 2 + verticalMargin);
                addedLabelViews.clear();
                lastLeftMargin = 0;
            }
        }

        // A final row that never filled up gets the midpoint padding, (min + max) / 2 with integer
        // division on the pixel values.
        if (addedLabelViews.size() > 0) {
            layoutRow(addedLabelViews, (minItemHorizontalPadding + maxItemHorizontalPadding) / 2, lastTopMargin);
        }
    }


    public static abstract class Adapter {
        public abstract int getCount();

        public abstract View getView(int index);

        /**
         * Optional view placed behind the labels; by default none is added.
         */
        public View getBackgroundView() {
            return null;
        }
    }
}
