/*
 * Shows one popup view over a full-size translucent mask inside a FrameLayout, then hides both
 * again. The mask is built once in the constructor and starts hidden. show() clears all children,
 * adds the mask first and the popup second so the popup draws on top, then plays the enter
 * animations. Tapping the mask calls dismiss(), which hides both and plays the exit animations.
 * isShowing() is true while either view is visible.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.soldaren.common.R;

public class DropDownLayout extends FrameLayout {
	private View popupView;
	private View maskView;
	/**
	 * ARGB value: alpha 0x80 (128 of 255, about half opaque) over black.
	 */
	private int maskColor = 0x80000000;

    public DropDownLayout(Context context) {
        this(context, null);
    }

    public DropDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMaskView();
    }

    private void initMaskView() {
		FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		maskView = new View(getContext());
		maskView.setLayoutParams(layoutParams);
		maskView.setBackgroundColor(maskColor);

		// Tapping the mask area outside the popup closes the drop-down; setting a listener also
		// makes the mask clickable, so it consumes those touches.
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Hidden until show(), so isShowing() starts out false.
		maskView.setVisibility(View.GONE);
    }

    public void dismiss() {
    	// Guard so a repeated dismiss does not replay exit animations on views that are already
    	// hidden.
    	if (isShowing()) {
	        if (popupView != null) {
	            popupView.setVisibility(View.GONE);
	            popupView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
	        }
	        if (maskView != null) {
	            maskView.setVisibility(View.GONE);
	            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
	        }
    	}
    }

    public boolean isShowing() {
    	if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
    		return true;
    	} else if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public void show(View popupView) {
    	if (popupView == null) {
    		throw new IllegalArgumentException("popupView is not");
    	}
    	// Drops any earlier popup so only one is held at a time; the mask is re-added first so it
    	// sits below the popup.
    	this.removeAllViews();
    	this.addView(maskView);
        
        this.popupView = popupView;
        // A clickable popup consumes taps inside it, so they do not fall through to the mask
        // underneath and dismiss it.
        this.popupView.setClickable(true);
        this.popupView.setFocusable(true);
        // Full width and content height, so the popup sits at the top of the frame and the mask
        // shows below it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupView.setLayoutParams(layoutParams);
        this.addView(popupView);
        popupView.setVisibility(View.VISIBLE);
        popupView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));

        maskView.setVisibility(View.VISIBLE);
        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
    }

}
