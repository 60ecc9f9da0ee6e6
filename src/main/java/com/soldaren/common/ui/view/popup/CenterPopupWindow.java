/*
 * Shows a given content view centred over an Activity in a full-screen popup. The Builder collects
 * the activity, the content view and the touch and focus flags. build() passes the Builder to the
 * private constructor, and show() wraps the content view in a layout inflated from a resource,
 * applies the flags and animation, and shows the popup at the activity's content root. The
 * window's own setContentView only records a view on the builder; the real content is set in
 * show().
 */
package com.soldaren.common.ui.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.soldaren.common.R;
import com.soldaren.common.ui.base.popup.BasePopupWindow;

/**
 * 弹出框，在屏幕中间弹出.固定屏幕宽高.背景带半透明蒙版
 */
public class CenterPopupWindow extends BasePopupWindow {
    private static final String TAG = "CenterPopupWindow";
    private Builder builder;

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    @Override
    public void setContentView(View view) {
        // Never calls super, and keeps a view already given to the Builder, which wins over this
        // one.
        if (builder == null)
            return;
        if (builder.contentView == null) {
            builder.contentView = view;
        }
    }

    public void show() {
        // Returns silently unless a builder, an activity and a content view are all present.
        if (builder == null)
            return;
        if (builder.activity == null)
            return;
        if (builder.contentView == null)
            return;
        RelativeLayout rl = (RelativeLayout) View.inflate(builder.activity, R.layout.common_center_popupwindow, null);
        // A view with no parent is added directly, keeping its own layout params if it has them.
        if (builder.contentView.getParent() == null) {
            if (builder.contentView.getLayoutParams() != null) {
                rl.addView(builder.contentView, builder.contentView.getLayoutParams());
            } else {
                rl.addView(builder.contentView);
            }
        } else if (builder.contentView.getParent() instanceof ViewGroup) {
            // rl is inflated anew on every call, so a view still held by an earlier parent, such
            // as one from a previous show(), is always detached and moved here, since a view can
            // have only one parent.
            if (builder.contentView.getParent() != rl) {
                ((ViewGroup) (builder.contentView.getParent())).removeView(builder.contentView);
                if (builder.contentView.getLayoutParams() != null) {
                    rl.addView(builder.contentView, builder.contentView.getLayoutParams());
                } else {
                    rl.addView(builder.contentView);
                }
            }
        } else {
            // A parent that is not a ViewGroup cannot release the view, so nothing is shown.
            return;
        }
        super.setContentView(rl);
        // The popup is sized to the whole screen rather than to its content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(builder.touchable);
        setFocusable(builder.focusable);
        setOutsideTouchable(builder.outsideTouchable);
        setBackgroundDrawable(new ColorDrawable());

        setAnimationStyle(R.style.Common_Animation_PopupWindow_Center);
        // A finishing activity gets no popup.
        if (!builder.activity.isFinishing()) {
            showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    private CenterPopupWindow(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    public static class Builder {
        private Activity activity;
        private View contentView;
        private boolean reserved;
        private boolean outsideTouchable;
        private boolean touchable;
        private boolean focusable;

        /**
         * By default the popup is touchable and focusable, and outside touches are off.
         */
        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            this.outsideTouchable = false;
            this.touchable = true;
            this.focusable = true;
        }

        public CenterPopupWindow build() {
            return new CenterPopupWindow(this);
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        /**
         * Builds a new window on each call, so repeated calls create separate popups.
         */
        public void show() {
            build().show();
        }
    }
}
