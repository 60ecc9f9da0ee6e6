/*
 * Compound button made of an icon and a text label, inflated from its own layout; both are filled
 * from XML attributes at construction, and the text can be changed later through setDesc. Its
 * selected state lives on the icon, so setSelected and isSelected both go through iconView.
 * startScaleAnimation plays a short pulse on the icon. stopScaleAnimation, which also runs when
 * the view leaves the window, cancels the pulse and lets the listener put the scale back to 1.
 */
package com.soldaren.wallpaper.ui.detail.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.wallpaper.R;

public class WpDetailBtnView extends FrameLayout {

    private final ImageView iconView;
    private final TextView descView;

    private AnimatorSet scaleAnimator;

    public WpDetailBtnView(@NonNull Context context) {
        this(context, null);
    }

    public WpDetailBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WpDetailBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.wallpaperdd_view_wp_detail_button, this);

        iconView = findViewById(R.id.image_iv);
        descView = findViewById(R.id.desc_tv);

        // get attrs
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PhotoDetailButton);

        // Index 1 of the PhotoDetailButton attributes is read as the icon and index 0 as the
        // label; a missing attribute leaves the layout's own icon or text in place.
        Drawable btnIcon = array.getDrawable(1);
        String btnDesc = array.getString(0);

        if (btnIcon != null) {
            iconView.setImageDrawable(btnIcon);
        }

        if (btnDesc != null) {
            descView.setText(btnDesc);
        }

        // A TypedArray must be recycled once it has been read.
        array.recycle();
    }

    @Override
    public boolean isSelected() {
        // The null check covers calls made before the constructor has assigned iconView; in that
        // case the frame's own state is returned.
        if (iconView != null) {
            return iconView.isSelected();
        }
        return super.isSelected();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScaleAnimation();
    }

    public void setDesc(String desc) {
        if (descView != null) {
            descView.setText(desc);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (iconView != null) {
            iconView.setSelected(selected);
        }
    }

    public void startScaleAnimation() {
        // Cancelling first means a repeated call restarts the pulse instead of running two
        // animators on the same properties.
        stopScaleAnimation();
        scaleAnimator = new AnimatorSet();
        scaleAnimator.setDuration(350);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to 1 on both end and cancel keeps the icon from staying enlarged, for
                // example at 1.2, when the pulse is stopped partway.
                iconView.setScaleX(1);
                iconView.setScaleY(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                iconView.setScaleX(1);
                iconView.setScaleY(1);
            }
        });
        // Each axis goes 1 to 1.2 to 1 over the 350 ms duration with linear timing, so the icon
        // peaks at 120% halfway through.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, ImageView.SCALE_Y, 1, 1.2f, 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, ImageView.SCALE_X, 1, 1.2f, 1);
        scaleAnimator.playTogether(scaleY, scaleX);
        scaleAnimator.start();
    }

    public void stopScaleAnimation() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

}
