package com.soldaren.commonres.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.commonres.R;

/**
 * A short "即将进入视频广告" notice shown before a reward video ad. It closes by itself after
 * SHOW_MS; its OnDismissListener (set by the caller) is where the ad is then loaded. Touches are
 * blocked while it shows.
 */
public class RewardLoadingPopupWindow extends PopupWindow {
    private static final long SHOW_MS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView progressView;
    private final Runnable autoDismiss = () -> {
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public RewardLoadingPopupWindow(Activity activity) {
        super(activity);
        int pad = dp(activity, 20);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(activity, 8));
        box.setBackground(bg);

        progressView = new ImageView(activity);
        progressView.setImageResource(R.drawable.common_reward_progress_animlist);
        box.addView(progressView, new LinearLayout.LayoutParams(dp(activity, 40), dp(activity, 40)));

        TextView text = new TextView(activity);
        text.setText("即将进入视频广告");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.topMargin = dp(activity, 10);
        box.addView(text, textLp);

        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER);
        root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x33000000));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
    }

    private static int dp(Activity activity, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /** Shows the notice over the activity; it closes by itself. Ignored for a finishing activity. */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || isShowing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
        Drawable drawable = progressView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        handler.removeCallbacks(autoDismiss);
        handler.postDelayed(autoDismiss, SHOW_MS);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(autoDismiss);
        Drawable drawable = progressView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        super.dismiss();
    }
}
