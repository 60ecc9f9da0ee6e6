/*
 * Supplies the default answer and reject control: a CallBounceButton whose accept and reject
 * clicks are forwarded to the base layout's accept() and reject(), with its animation running only
 * while the view is attached to a window. Margins are sized from the screen's shorter side so the
 * button is placed within half of that width.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.soldaren.callshow.R;
import com.soldaren.callshow.widget.CallBounceButton;

/**
 * File: PhoneBounceButton
 * Description: 带有跳动动画效果的接听按钮
 */
public class PhoneBounceButton extends BasePhoneButtonLayout {
    private CallBounceButton bounceButton;

    public PhoneBounceButton(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guard for the case where onCreateView has not yet set the field.
        if (bounceButton != null) {
            bounceButton.startAnimation();
        }
    }

    @Override @NonNull
    protected View onCreateView(@NonNull Context context) {
        bounceButton = new CallBounceButton(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        bounceButton.setLayoutParams(lp);
        bounceButton.setOnCallButtonClickListener(new CallBounceButton.OnCallButtonClickListener() {
            @Override
            public void onAcceptClick() {
                PhoneBounceButton.this.accept();
            }

            @Override
            public void onRejectClick() {
                PhoneBounceButton.this.reject();
            }
        });

        int btnSize = (int) context.getResources().getDimension(R.dimen.callshow_default_accept_btn_size);
        int margin;
        int smallerSide = UiHelper.getSmallerSide(context);
        if (smallerSide <= 0) {
            // When the screen size is unknown, the button size itself serves as the margin.
            margin = (int) context.getResources().getDimension(R.dimen.callshow_default_accept_btn_size);
        } else {
            // The margin centers the button inside half the shorter side: with a 1080 side and a
            // 200 button, (540 - 200) / 2 = 170 on each side.
            margin = (smallerSide / 2 - btnSize) / 2;
        }
        // Top padding of three button heights pushes the button down within its area.
        bounceButton.setPadding(margin, btnSize * 3, margin, margin);
        bounceButton.setSlideEnable(true);

        return bounceButton;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bounceButton != null) {
            bounceButton.stopAnimation();
        }
    }

    @Override
    public void setUiConfig(String config){
        super.setUiConfig(config);
    }
}
