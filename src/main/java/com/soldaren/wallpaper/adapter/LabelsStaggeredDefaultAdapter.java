/*
 * Feeds labels to a LabelsStaggeredGridView and animates a single selection highlight: a
 * background view that slides, grows or shrinks under the chosen label while text colors blend
 * between the normal and selected colors. getView builds each label and remembers the one at
 * curSelectPosition. getBackgroundView then creates the highlight and, if a label is remembered,
 * sizes it over that label at once. Clicks go through onLabelClick, which picks a select, deselect
 * or switch animation and updates the selection state right away, while the listener is told only
 * when the animation ends.
 */
package com.soldaren.wallpaper.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.LabelsStaggeredGridView;

import java.util.List;

/**
 * 多行的默认的LabelsStaggeredGridViewBaseAdapter实现
 */

public class LabelsStaggeredDefaultAdapter extends LabelsStaggeredGridView.Adapter {
    private Context context;
    private List<String> labels;
    /**
     * When false, tapping the selected label again is ignored, so once a label is chosen some
     * label always stays selected; set through setCanDissmissSelect.
     */
    private boolean canDismissSelect;
    private TextView selectedTextView; // 当前选中的TextView
    /**
     * Starts at 0, so label 0 counts as selected on first build unless setCurSelectPosition
     * changes it; onLabelClick writes -1 after a deselect.
     */
    private int curSelectPosition;
    private OnLabelStatusChangedListener onLabelClickListener;
    /**
     * Created by getBackgroundView. Until then the animate methods return at once, so clicks still
     * change the selection but no listener call is made.
     */
    private View selectBgView;
    private String labelPrefix;

    /**
     * RGB channels of the two text colors, kept as floats in 0–255 so each frame can blend them
     * linearly; colors are rebuilt with Color.rgb, so every blended color is fully opaque.
     */
    private final float[] normalColor;
    private final float[] selectColor;
    /**
     * Length of the select and deselect animations and the fast-click window; the switch animation
     * uses its own 150 ms.
     */
    private final long animDuration = 100;

    /**
     * 多行的默认的LabelsStaggeredGridViewBaseAdapter实现
     * @param labels 所有标签的总列表
     */
    public LabelsStaggeredDefaultAdapter(Context context, @NonNull List<String> labels) {
        this.context = context;
        this.labels = labels;

        int normalIntColor = context.getResources().getColor(R.color.wallpaperdd_label_textcolor_normal);
        int selectIntColor = context.getResources().getColor(R.color.wallpaperdd_label_textcolor_select);

        normalColor = new float[] {Color.red(normalIntColor), Color.green(normalIntColor), Color.blue(normalIntColor)};
        selectColor = new float[] {Color.red(selectIntColor), Color.green(selectIntColor), Color.blue(selectIntColor)};

    }

    /**
     * A click that CommonUtils.isFastClick flags for the animDuration window is dropped. Then
     * there are three cases: with nothing selected, the highlight grows under the view; on the
     * selected view, it shrinks only if dismissal is allowed; on another view, it slides across.
     * The state fields are assigned right after the animation starts, not when it ends.
     */
    private void onLabelClick(TextView view, int position, View v) {
        if (CommonUtils.isFastClick(animDuration)) {
            return;
        }
        if (selectedTextView == null) {
            animateLabelSelect(true, view, position);
            selectedTextView = view;
            curSelectPosition = position;
        } else if (view == selectedTextView) {
            if (!canDismissSelect) {
                return;
            }
            animateLabelSelect(false, view, position);
            curSelectPosition = -1;
            selectedTextView = null;
        } else {
            animateSelectSwitch(selectedTextView, view, position);
            selectedTextView = view;
            curSelectPosition = position;
        }
    }

    /**
     * Moves the highlight linearly from the old label's box to the new one each frame: with oldW
     * 100, newW 200 and fraction 0.5 the width becomes 100 + 100 * 0.5 = 150, and height and
     * margins move the same way. The old label's color runs from selected back to normal (factor 1
     * - fraction) while the new label's runs from normal to selected.
     */
    private void updateSelectFrame(int oldW, int newW, int oldH, int newH, int oldMl, int newMl,
                                      int oldMt, int newMt, float[] oc, TextView oldView, float[] nc,
                                      TextView newView, ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectBgView.getLayoutParams();
        // Falls back to zero-size params if the highlight has none attached.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(0, 0);
        }

        layoutParams.width = (int) (oldW + (newW - oldW) * fraction);
        layoutParams.height = (int) (oldH + (newH - oldH) * fraction);
        layoutParams.leftMargin = (int) (oldMl + (newMl - oldMl) * fraction);
        layoutParams.topMargin = (int) (oldMt + (newMt - oldMt) * fraction);
        selectBgView.setLayoutParams(layoutParams);

        // oc and nc are per-animation scratch arrays, rewritten each frame instead of allocated.
        oc[0] = normalColor[0] + (selectColor[0] - normalColor[0]) * (1 - fraction);
        oc[1] = normalColor[1] + (selectColor[1] - normalColor[1]) * (1 - fraction);
        oc[2] = normalColor[2] + (selectColor[2] - normalColor[2]) * (1 - fraction);
        oldView.setTextColor(Color.rgb((int)oc[0], (int)oc[1], (int)oc[2]));

        nc[0] = normalColor[0] + (selectColor[0] - normalColor[0]) * fraction;
        nc[1] = normalColor[1] + (selectColor[1] - normalColor[1]) * fraction;
        nc[2] = normalColor[2] + (selectColor[2] - normalColor[2]) * fraction;
        newView.setTextColor(Color.rgb((int)nc[0], (int)nc[1], (int)nc[2]));
    }

    /**
     * Scales the highlight about the label's center: with beginW 100, beginMl 20 and fraction 0.5
     * the width is 50 and the leftMargin is 20 + (100 - 50) / 2 = 45. The fraction runs 0 to 1 on
     * select and 1 to 0 on deselect, so the same code grows or shrinks the highlight and blends
     * the text toward or away from the selected color.
     */
    private void applyScaleFrame(int beginW, int beginH, int beginMl, int beginMt, float[] nc,
                                 TextView view, ValueAnimator valueAnimator) {
        float fraction = (float) valueAnimator.getAnimatedValue();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectBgView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(0, 0);
        }
        layoutParams.width = (int) (beginW * fraction);
        layoutParams.height = (int) (beginH * fraction);
        layoutParams.leftMargin = beginMl + (beginW - layoutParams.width) / 2;
        layoutParams.topMargin = beginMt + (beginH - layoutParams.height) / 2;
        selectBgView.setLayoutParams(layoutParams);

        nc[0] = normalColor[0] + (selectColor[0] - normalColor[0]) * fraction;
        nc[1] = normalColor[1] + (selectColor[1] - normalColor[1]) * fraction;

        nc[2] = normalColor[2] + (selectColor[2] - normalColor[2]) * fraction;
        view.setTextColor(Color.rgb((int)nc[0], (int)nc[1], (int)nc[2]));
    }

    /**
     * 执行选中背景在两个标签之间从oldView移动到newView的动画。
     */
    private void animateSelectSwitch(TextView oldView, TextView newView, final int position) {
        if (selectBgView == null) {
            return;
        }

        // Start and end boxes are read once, from each label's current size and FrameLayout
        // margins; labels whose params are another type throw ClassCastException on the casts
        // below.
        final int beginW = oldView.getWidth();
        final int beginH = oldView.getHeight();
        final int endW = newView.getWidth();
        final int endH = newView.getHeight();

        final int beginMl = ((FrameLayout.LayoutParams)oldView.getLayoutParams()).leftMargin;
        final int beginMt = ((FrameLayout.LayoutParams)oldView.getLayoutParams()).topMargin;
        final int endMl = ((FrameLayout.LayoutParams)newView.getLayoutParams()).leftMargin;
        final int endMt = ((FrameLayout.LayoutParams)newView.getLayoutParams()).topMargin;

        // 使用三个数保存RGB颜色
        final float[] oc = new float[3];
        final float[] nc = new float[3];

        // A fixed 150 ms, not animDuration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(150);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The update listener receives the adapter itself plus every start and end value;
        // onSelectFrameUpdate is the public method that forwards such values to updateSelectFrame.
        valueAnimator.addUpdateListener(new SelectFrameUpdateListener(this, beginW, endW, beginH, endH,
                beginMl, endMl, beginMt, endMt, oc, oldView, nc, newView));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports the newly selected position and its label once the slide has finished.
                if (onLabelClickListener != null && labels != null) {
                    onLabelClickListener.onLabelStatusChanged(position, labels.get(position));
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * 执行标签选中/取消选中的动画（缩放选中背景、改变字体颜色）。
     * @param isZoom true，执行选中动画。false，执行取消选中动画。
     */
    private void animateLabelSelect(final boolean isZoom, TextView textView, final int position) {
        if (selectBgView == null) {
            return;
        }

        final int beginW = textView.getWidth();
        final int beginH = textView.getHeight();

        final int beginMl = ((FrameLayout.LayoutParams)textView.getLayoutParams()).leftMargin;

        final int beginMt = ((FrameLayout.LayoutParams)textView.getLayoutParams()).topMargin;

        // 使用三个数保存RGB颜色
        final float[] nc = new float[3];

        // Deselect runs the same animation backward, from 1 to 0, so the highlight ends at zero
        // size on the label's center.
        ValueAnimator valueAnimator;
        if (isZoom) {
            valueAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            valueAnimator = ValueAnimator.ofFloat(1, 0);
        }
        valueAnimator.setDuration(animDuration);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> applyScaleFrame(beginW, beginH, beginMl, beginMt, nc, textView, animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also fires after a deselect, with the position just deselected, so the arguments
                // alone do not tell select from deselect.
                if (onLabelClickListener != null && labels != null) {
                    onLabelClickListener.onLabelStatusChanged(position, labels.get(position));
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    public View getBackgroundView() {
        // Inflates a new highlight on every call and replaces the previous reference, so the
        // animations always drive the latest one.
        selectBgView = View.inflate(context, R.layout.wallpaperdd_item_labels_staggered_selectbg, null);
        selectBgView.setSelected(true);
        selectBgView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        // Restores a remembered selection without animation: the label gets the full selected
        // color and the highlight takes its exact size and margins. This relies on getView having
        // run first for the selected position, and a label not yet laid out reports a width and
        // height of 0.
        if (selectedTextView != null) {
            selectedTextView.setTextColor(Color.rgb((int)selectColor[0], (int)selectColor[1], (int)selectColor[2]));
            final int beginW = selectedTextView.getWidth();
            final int beginH = selectedTextView.getHeight();
            final int beginMl = ((FrameLayout.LayoutParams)selectedTextView.getLayoutParams()).leftMargin;
            final int beginMt = ((FrameLayout.LayoutParams)selectedTextView.getLayoutParams()).topMargin;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectBgView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(0, 0);
            }

            layoutParams.width = beginW;
            layoutParams.height = beginH;
            layoutParams.leftMargin = beginMl;
            layoutParams.topMargin = beginMt;
            selectBgView.setLayoutParams(layoutParams);
        }
        return this.selectBgView;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public View getView(int position) {
        String label = labels.get(position);
        // Each call inflates a new TextView; the click lambda captures this view and position, so
        // a click always refers to the label as built here.
        final TextView textView = (TextView) View.inflate(context, R.layout.wallpaperdd_item_labels_staggered, null);
        if (labelPrefix == null || labelPrefix.isEmpty()) {
            textView.setText(label);
        } else {
            // With the prefix "#" and the label "sea" the text reads "#sea"; a null or empty
            // prefix shows the label unchanged.
            textView.setText(String.format("%s%s", labelPrefix, label));
        }

        // Remembers the view at the selected position for getBackgroundView and later clicks;
        // building other positions leaves selectedTextView untouched.
        if (curSelectPosition == position) {
            selectedTextView = textView;
        }
        textView.setOnClickListener(v -> onLabelClick(textView, position, v));

        return textView;
    }

    public void setCanDissmissSelect(boolean canDissmissSelect) {
        this.canDismissSelect = canDissmissSelect;
    }

    /**
     * Stored, and the held selected view is dropped. It takes effect when views are next built
     * through getView and getBackgroundView. Use -1 for none.
     */
    public void setCurSelectPosition(int curSelectPosition) {
        this.curSelectPosition = curSelectPosition;
        this.selectedTextView = null;
    }

    /**
     * 设置每个label前缀
     */
    public void setLabelPrefix(String labelPrefix) {
        this.labelPrefix = labelPrefix;
    }

    public void setOnLabelClickListener(OnLabelStatusChangedListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    /**
     * 标签状态改变监听器，供外部配置{@link LabelsStaggeredDefaultAdapter#setOnLabelClickListener(OnLabelStatusChangedListener)}使用
     */
    public interface OnLabelStatusChangedListener {
        void onLabelStatusChanged(int position, String label);
    }

    /**
     * Public route into updateSelectFrame, taking the same arguments in the same order.
     */
    public void onSelectFrameUpdate(int oldW, int newW, int oldH, int newH, int oldMl, int newMl,
                              int oldMt, int newMt, float[] oc, TextView oldView, float[] nc,
                              TextView newView, ValueAnimator valueAnimator) {
        updateSelectFrame(oldW, newW, oldH, newH, oldMl, newMl, oldMt, newMt, oc, oldView, nc, newView, valueAnimator);
    }
}
