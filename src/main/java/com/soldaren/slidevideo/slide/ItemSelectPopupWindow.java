/*
 * A popup that slides in from the right beside an anchor view and shows a horizontal list of
 * string choices, with one index marked as selected. The Builder collects the activity, anchor
 * view, list, selected index and listener. show inflates the layout, sizes the window to the
 * anchor's measured size and starts a translationX slide. dismiss slides the content back out and
 * only closes the window when that animation ends. Item taps go to the listener together with the
 * popup itself, so the listener can dismiss it.
 */
package com.soldaren.slidevideo.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.ViewUtils;
import com.soldaren.slidevideo.R;

import java.util.List;

public class ItemSelectPopupWindow extends PopupWindow {

    /**
     * Animation length in ms, and also the minimum gap between two slide animations.
     */
    private static final int ANIMATION_DURATION = 400;

    private View contentView;
    /**
     * Start time of the last slide animation, used to drop requests that arrive too soon after it.
     */
    private long lastAnimationTime = 0;

    private Builder builder;

    private void animateSlide(boolean isShow, View contentView, final int width) {
        // Any request made less than 400 ms after the previous one is ignored. For example,
        // calling dismiss 100 ms after show does nothing, and the window stays open.
        if (System.currentTimeMillis()-lastAnimationTime < ANIMATION_DURATION) {
            return;
        }
        lastAnimationTime = System.currentTimeMillis();

        if (isShow) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX", width,0);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        } else {
            // Slides from 0 to the anchor width, so the content moves fully past its right edge.
            // Only then does it call PopupWindow.dismiss through super, which closes the window
            // without re-entering this override.
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView,"translationX",0,width);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ItemSelectPopupWindow.super.dismiss();
                }
            });
            animator.start();
        }
    }

    @Override
    public void dismiss() {
        // Before show has built the content view this does nothing, so the window is not closed.
        if (contentView == null || builder == null || builder.itemView == null) {
            return;
        }

        animateSlide(false, contentView, builder.itemView.getMeasuredWidth());
    }

    public void show() {
        if (builder == null || builder.activity == null || builder.itemView == null || builder.list == null) {
            return;
        }

        // A zero height means the anchor has not been measured yet. It is measured first because
        // its width and height size the window and set its offset.
        if (builder.itemView.getMeasuredHeight() == 0) {
            ViewUtils.advanceMeasureView(builder.itemView);
        }

        contentView = View.inflate(builder.activity, R.layout.slidevideo_item_select_popup_window,null);
        RecyclerView contentRV = contentView.findViewById(R.id.content_rv);
        contentRV.setLayoutManager(new FixLinearLayoutManager(builder.activity, LinearLayoutManager.HORIZONTAL, false));
        contentRV.setAdapter(new ItemAdapter());

        // The slide-in starts with translationX equal to the anchor width, so the content begins
        // off to the right and moves into place as the window appears.
        animateSlide(true, contentView, builder.itemView.getMeasuredWidth());

        setContentView(contentView);
        setWidth(builder.itemView.getMeasuredWidth());
        setHeight(builder.itemView.getMeasuredHeight());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // Touches outside the window call the overridden dismiss, so closing by outside touch also
        // slides out.
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // showAsDropDown measures from the anchor's bottom-left, so an x offset of +width and a y
        // offset of -height put the window's top-left at the anchor's top-right.
        showAsDropDown(builder.itemView, builder.itemView.getMeasuredWidth(), -builder.itemView.getMeasuredHeight());
    }

    private ItemSelectPopupWindow(Builder builder) {
        this.builder = builder;
    }

    public interface OnSelectListener {
        void onSelect(ItemSelectPopupWindow popupWindow, int position, String item);
    }

    public static class Builder {
        private Activity activity;
        private int selected;
        private List<String> list;
        private OnSelectListener listener;
        private View itemView;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public ItemSelectPopupWindow build() {
            return new ItemSelectPopupWindow(this);
        }

        public Builder setItemView(View itemView) {
            this.itemView = itemView;
            return this;
        }

        public Builder setList(List<String> list) {
            this.list = list;
            return this;
        }

        public Builder setOnSelectListener(OnSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelect(int select) {
            this.selected = select;
            return this;
        }

        public void show() {
            ItemSelectPopupWindow popupWindow = this.build();
            popupWindow.show();
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // The list is non-null here because show checks it before attaching this adapter.
            return builder.list.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.setText(R.id.text_tv, builder.list.get(position))
                    .setSelected(R.id.text_tv, builder.selected == position)
                    .setOnClickListener(R.id.text_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, since the holder may have been
                            // rebound; positions past the end of the list are ignored.
                            if (builder.listener == null || builder.list == null || holder.getLayoutPosition() >= builder.list.size()) {
                                return;
                            }
                            builder.listener.onSelect(ItemSelectPopupWindow.this, holder.getLayoutPosition(), builder.list.get(holder.getLayoutPosition()));
                        }
                    });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.createViewHolder(builder.activity, parent, R.layout.slidevideo_item_item_select_popup_window);
        }
    }
}
