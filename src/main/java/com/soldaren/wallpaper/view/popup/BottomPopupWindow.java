/*
 * Builds and shows a popup pinned to the bottom of an activity's window, with the content view and
 * options supplied through the nested Builder. Builder setters only record values, and build()
 * hands the Builder to the window, which keeps it and reads it again when show() runs. show()
 * inflates a wrapper layout and puts the caller's content view in a container aligned to the
 * bottom. It then shows the popup over the decor view, and clicks on the wrapper close it. Dimming
 * follows the Builder's flag through isDimAmount().
 */
package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 带动画效果的通用底部弹窗
 */
public class BottomPopupWindow extends BasePopupWindow {
    /**
     * Root view inflated anew on every show(); it becomes the real popup content, and its click
     * listener dismisses the popup.
     */
    private RelativeLayout contentLayout;
    /**
     * Container inside contentLayout that is aligned to the bottom and holds builder.contentView
     * at full width and builder.height.
     */
    private FrameLayout contentParent;
    /**
     * Shared configuration read by isDimAmount() and show(); show() also writes a measured height
     * back into it.
     */
    protected Builder builder;

    protected BottomPopupWindow(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    private void onBackgroundClick(View target) {
        dismiss();
    }

    //region protected interface 

    @Override
    protected boolean isDimAmount() {
        // Dims by default, because Builder.isDimAmount starts as true; a null builder means no
        // dim.
        return builder != null && builder.isDimAmount;
    }

    //endregion

    //region public interface 

    @Override
    public void setContentView(View view) {
        // Only records the view in the builder; it is wrapped and displayed by the next show(),
        // not by this call.
        if (builder != null) {
            builder.contentView = view;
        }
    }

    public void show() {
        // Without a builder or activity, show() does nothing and reports nothing.
        if (builder == null || builder.activity == null) {
            return;
        }

        contentLayout = (RelativeLayout) View.inflate(builder.activity, R.layout.wallpaperdd_bottom_popupwindow, null);
        contentParent = contentLayout.findViewById(R.id.content_parent_fl);

        // A height of 0 or less means the height is measured from the content. If setHeight() was
        // never called, height is 0, so the view is measured ahead of time and its measured height
        // is stored back. Later show() calls on the same builder reuse that stored height.
        if (builder.height <= 0) {
            CommonUtils.advanceMeasureView(builder.contentView);
            builder.height = builder.contentView.getMeasuredHeight();
        }

        // The container spans the full screen width and builder.height, and sits at the bottom of
        // the wrapper layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(), builder.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentParent.setLayoutParams(params);
        // A view can have only one parent, so the content is first detached from any earlier
        // wrapper; this lets show() run again with the same content view.
        if (builder.contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
        }
        contentParent.addView(builder.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentLayout.setOnClickListener(v -> onBackgroundClick(v));

        // Calls the superclass directly because this class's own setContentView override only
        // stores into the builder.
        super.setContentView(contentLayout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // When floating, the window fills the screen, so the wrapper above the content receives
        // taps and dismisses. Otherwise the window is only builder.height tall.
        if (builder.hasFloating) {
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setHeight(builder.height);
        }

        setTouchable(true); // 设置PopupWindow可触摸
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
        // Lets the soft keyboard resize the popup window instead of covering the content.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Shows the popup only when the activity has a decor view to anchor to; an exception from
        // showAtLocation is printed and the popup stays hidden.
        if (builder.activity.getWindow() != null && builder.activity.getWindow().getDecorView() != null) {
            try {
                showAtLocation(builder.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //endregion

    //region public class 

    public static class Builder {
        public Activity activity;
        public View contentView;
        public int height;
        public boolean hasFloating;
        /**
         * Dimming is on unless setDimAmount(false) is called; hasFloating is set to true by the
         * constructor.
         */
        public boolean isDimAmount = true;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            this.hasFloating = true;
        }

        public BottomPopupWindow build() {
            return new BottomPopupWindow(this);
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;

            return this;
        }

        public Builder setDimAmount(boolean isDimAmount) {
            this.isDimAmount = isDimAmount;

            return this;
        }

        public Builder setFloating(boolean floating) {
            this.hasFloating = floating;

            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;

            return this;
        }

        /**
         * Each call builds a new window around the same Builder, so it shares the measured height
         * and content view with earlier windows.
         */
        public void show() {
            build().show();
        }
    }

    //endregion
}
