/*
 * Shows a horizontal list popup that slides in beside an anchor view. A Builder collects the
 * activity, the anchor, the string items, the highlighted index and a listener, and build wraps it
 * in a window that keeps the builder by reference. show inflates the content, feeds its
 * RecyclerView through ItemAdapter, sizes the window to the anchor's measured size and starts a
 * slide-in. dismiss plays the reverse slide and closes the window only when that animation ends. A
 * click reports the adapter position and text to the listener, which also receives the popup so it
 * can close it.
 */
package com.soldaren.wallpaper.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class ItemSelectPopupWindow extends PopupWindow {

    private Builder builder;
    /**
     * Serves both as the slide length and as the debounce window in animateSlide, so a second
     * slide within 400 ms is dropped.
     */
    private static final int ANIMATION_DURATION = 400;
    /**
     * Shared by show and dismiss, so a dismiss within 400 ms of show is ignored and the window
     * stays open.
     */
    private long lastAnimationTime = 0;
    private View contentView;

    @Override
    public void dismiss() {
        // Without content or an anchor there is nothing to slide, and the window is left as it is.
        if (contentView == null || builder == null || builder.itemView == null) {
            return;
        }
        // Slides the content right by the anchor width; the real close happens in the animation's
        // end callback.
        animateSlide(false, contentView, builder.itemView.getMeasuredWidth());
    }

    public void show() {
        if (builder == null || builder.activity == null || builder.itemView == null || builder.items == null) {
            return;
        }

        // An anchor that has not been laid out reports 0, so it is measured in advance before its
        // width and height are read below.
        if (builder.itemView.getMeasuredHeight() == 0) {
            CommonUtils.advanceMeasureView(builder.itemView);
        }
        contentView = View.inflate(builder.activity,R.layout.wallpaperdd_item_select_popup_window, null);
        RecyclerView rv = contentView.findViewById(R.id.content_rv);
        rv.setLayoutManager(new LinearLayoutManager(builder.activity, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(new ItemAdapter());
        // Starts at translationX equal to the anchor width, so the list begins off to the right
        // and glides to 0.
        animateSlide(true, contentView, builder.itemView.getMeasuredWidth());
        setContentView(contentView);
        setWidth(builder.itemView.getMeasuredWidth());
        setHeight(builder.itemView.getMeasuredHeight());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background together with outside-touchable lets a touch outside close the popup, which
        // goes through the animated dismiss.
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The xoff of +width and yoff of -height shift the drop-down from under the anchor to its
        // right edge on the same row; for a 300x100 anchor the 300x100 popup starts 300 px right
        // of the anchor's left edge, level with its top.
        showAsDropDown(builder.itemView,builder.itemView.getMeasuredWidth(),-builder.itemView.getMeasuredHeight());
    }

    private ItemSelectPopupWindow(Builder builder) {
        this.builder = builder;
    }

    /**
     * Debounced by lastAnimationTime. If show runs at t=1000 and dismiss at t=1300, 300 < 400, so
     * nothing animates and super.dismiss is never reached.
     */
    private void animateSlide(boolean show, View container, int width) {
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastAnimationTime) < ANIMATION_DURATION) {
            return;
        }
        lastAnimationTime = currentTime;

        if (show) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(container,"translationX",width,0);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(container,"translationX",0,width);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Calls PopupWindow's own dismiss, bypassing the override, which would start
                    // another slide.
                    ItemSelectPopupWindow.super.dismiss();
                }
            });
            animator.start();
        }
    }

    /**
     * The window and adapter read these fields live at show, bind and click time, so setter calls
     * made after build still take effect.
     */
    public static class Builder {
        private OnSelectListener listener;
        /**
         * Defaults to 0, so the first item is highlighted when setSelect is not called.
         */
        private int selectedIndex;
        private List<String> items;
        private Activity activity;
        private View itemView;

        public Builder setItemView(View itemView) {
            this.itemView = itemView;
            return this;
        }

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public ItemSelectPopupWindow build() {
            return new ItemSelectPopupWindow(this);
        }

        public Builder setList(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setOnSelectListener(OnSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelect(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /**
         * Builds a fresh window on each call and returns nothing, so the popup handed to
         * OnSelectListener is the only handle to it.
         */
        public void show() {
            this.build().show();
        }

    }

    public interface OnSelectListener {
        /**
         * selectItem is the clicked adapter position and item is the string at that position.
         */
        void onSelect(ItemSelectPopupWindow popupWindow, int selectItem, String item);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // show checks that items is non-null before this adapter is attached.
            return builder.items.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            holder.setText(R.id.text_tv, builder.items.get(pos))
                    .setSelected(R.id.text_tv, builder.selectedIndex == pos)
                    .setOnClickListener(R.id.text_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time instead of from the bound pos and
                            // is checked against the list's current size before get is called.
                            if (builder.listener != null && builder.items != null
                                    && holder.getLayoutPosition() < builder.items.size()) {
                                builder.listener.onSelect(ItemSelectPopupWindow.this, holder.getLayoutPosition(), builder.items.get(holder.getLayoutPosition()));
                            }
                        }
                    });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.createViewHolder(builder.activity, parent,  R.layout.wallpaperdd_item_item_select_popup_window);
        }
    }
}
