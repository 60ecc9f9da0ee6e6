package com.soldaren.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short "+1" that floats up from a view and fades out, shown after a like or dislike.
 */
public class PraiseView extends PopupWindow {
    private static final int DURATION = 800;
    private final Context mContext;
    private final TextView mTextView;

    public PraiseView(Context context) {
        super(context);
        mContext = context;
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(Color.RED);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setIncludeFontPadding(false);
        setContentView(mTextView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setClippingEnabled(false);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Shows the text centered over the anchor, moved down by offsetY px (negative moves it up),
     * then lets it rise and fade; the window closes when the animation ends.
     */
    public void show(View anchor, int offsetY) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        mTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textWidth = mTextView.getMeasuredWidth();
        int textHeight = mTextView.getMeasuredHeight();
        int x = (anchor.getWidth() - textWidth) / 2;
        int y = -anchor.getHeight() - textHeight + offsetY;
        showAsDropDown(anchor, x, y);

        float rise = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());
        ObjectAnimator up = ObjectAnimator.ofFloat(mTextView, "translationY", 0f, -rise);
        ObjectAnimator fade = ObjectAnimator.ofFloat(mTextView, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(up, fade);
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowing()) {
                    try {
                        dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        set.start();
    }
}
