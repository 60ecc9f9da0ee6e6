/*
 * Plays a looping tutorial in which a finger scrolls a list, taps, and turns on a switch next to
 * the app's icon and name. On construction the view inflates its layout and loads the real app
 * icon and label; applyConfig can then override the name, icon and title. startAnimation drives a
 * progress value from 0 to 100 over 3.5 s, and applyProgress maps each value to finger, list and
 * switch positions. The finished flag, set by reset and by the animator callbacks, decides whether
 * stop, pause and resume act.
 */
package com.soldaren.core.permissioncompat.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.soldaren.core.permissioncompat.R;

/**
 *
 * 引导控件
 */
class GuideView extends FrameLayout {

    private LinearLayout scrollContainer;
    private ImageView fingerView;
    private Switch guideSwitch;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView titleView;

    /**
     * Typed property used on Android N and later, so the animator calls applyProgress directly.
     * Older versions fall back to the "progress" name, which the animator resolves to setProgress
     * and getProgress by reflection.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static final FloatProperty<GuideView> progressProperty = new FloatProperty<GuideView>("progress") {
        @Override
        public Float get(GuideView object) {
            return object.progress;
        }

        @Override
        public void setValue(GuideView object, float value) {
            object.applyProgress(value);
        }
    };
    /**
     * Length of one pass in ms; applyProgress divides it by maxProgress to turn progress into
     * elapsed ms.
     */
    private final int duration = 3500;
    private final int maxProgress = 100;
    private ObjectAnimator animator;
    private float progress;
    /**
     * True while no pass is playing. reset and cancel set it; only the start of a pass clears it.
     * stopAnimation and resumeAnimation do nothing while it is true.
     */
    private boolean finished;
    private GuideListener listener;
    /**
     * When true, each pass that ends without being cancelled starts the next one.
     */
    private boolean repeating;

    /**
     * Height of one list item in px; every finger and list offset is a multiple of it.
     */
    private float getItemSize() {
        return getResources().getDimension(R.dimen.permissioncompat_guide_view_item);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.permissioncompat_layout_guide_view, this);
        scrollContainer = findViewById(R.id.guide_scroll_contain);
        fingerView = findViewById(R.id.guide_finger);
        guideSwitch = findViewById(R.id.guide_switch);
        titleView = findViewById(R.id.guide_title);
        appIconView = findViewById(R.id.guide_app_icon);
        appNameView = findViewById(R.id.guide_app_name);
        findViewById(R.id.guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        loadAppInfo();
    }

    /**
     * Returns every animated part to its start pose and marks the animation finished; code that
     * starts a pass clears finished afterwards.
     */
    private void reset() {
        progress = 0;
        fingerView.setSelected(false);
        fingerView.setTranslationX(0);
        fingerView.setTranslationY(0);
        scrollContainer.setTranslationY(0);
        guideSwitch.setChecked(false);
        finished = true;
    }

    /**
     * Replaces the layout's placeholder icon and name with the installed app's own. A failed
     * lookup is only printed and leaves the layout values.
     */
    private void loadAppInfo() {
        PackageManager pm = getContext().getPackageManager();
        try {
            Drawable icon = pm.getApplicationIcon(getContext().getPackageName());

            if (appIconView != null) {
                appIconView.setImageDrawable(icon);
            }
            String appName = pm.getApplicationLabel(getContext().getApplicationInfo()).toString();
            if (!TextUtils.isEmpty(appName)) {
                appNameView.setText(appName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in four phases, tested from the end down. Up to 500 ms the finger is pressed and drags
     * the list up by as much as one item. From 500 to 1000 ms it is released and moves right and
     * down. From 1000 to 1300 ms it is pressed again. After 1300 ms it is released and the switch
     * turns on.
     */
    private void applyProgress(float progress) {
        if (listener != null) {
            listener.onProgressChange(progress);
        }
        this.progress = progress;
        // 3500 / 100 is integer division, giving 35. Example: progress 20 gives value 700, in the
        // second phase, so translationX = 2 * item * 200 / 500 = 0.8 items and translationY = 0.4
        // - 1 = -0.6 items.
        float value = progress * (duration / maxProgress);
        if (value > 1300) {
            if (fingerView.isSelected()) {
                fingerView.setSelected(false);
            }
            if (!guideSwitch.isChecked()) {
                // Uses performClick rather than setChecked, so the switch goes through its normal
                // click handling. The isChecked test makes this happen once per pass.
                guideSwitch.performClick();
            }
        } else if (value > 1000) {
            if (!fingerView.isSelected()) {
                fingerView.setSelected(true);
            }
        } else if (value > 500) {
            if (fingerView.isSelected()) {
                fingerView.setSelected(false);
            }
            fingerView.setTranslationX(2 * getItemSize() * (value - 500f) / 500);
            fingerView.setTranslationY(getItemSize() * (value - 500f) / 500 - getItemSize());
        } else {
            if (!fingerView.isSelected()) {
                fingerView.setSelected(true);
            }
            // Finger and list rise together by value/500 of an item. At 500 ms both are one item
            // up, exactly where the next phase's Y formula (0 - 1 item) begins.
            fingerView.setTranslationY(-(int) (getItemSize() * value / 500));
            scrollContainer.setTranslationY(-getItemSize() * value / 500);
        }
    }

    @SuppressWarnings("unused")
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * reset first sets progress to 0; with a single target value, the animator reads its start
     * value from the property, so every pass runs from 0 to 100.
     */
    public void startAnimation() {
        reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            animator = ObjectAnimator.ofFloat(this, progressProperty, maxProgress);
        } else {
            animator = ObjectAnimator.ofFloat(this, "progress", maxProgress);
        }
        animator.setDuration(duration);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Starting this animator cancels any other running animator on the same target and
            // property, such as one left from an earlier startAnimation call.
            animator.setAutoCancel(true);
        }
        animator.addListener(new Animator.AnimatorListener() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
                reset();
                finished = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
                // A cancelled pass never restarts, even with repeating on; onAnimationStart clears
                // canceled for the next run.
                if (repeating && !canceled) {
                    animator.start();
                } else {
                    finished = true;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                finished = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    /**
     * Has no effect once finished is true, for example after a cancel or between passes.
     */
    public void stopAnimation() {
        if (!finished) {
            if (animator != null && animator.isStarted()) {
                animator.cancel();
            }
        }
    }

    @SuppressWarnings("unused")
    public float getProgress() {
        return progress;
    }

    @SuppressWarnings("unused")
    public void setProgress(float progress) {
        applyProgress(progress);
    }

    /**
     * Before KitKat, animators cannot pause, so the pass is cancelled instead. finished is then
     * set back to false, after the cancel callbacks set it true, so resumeAnimation can restart
     * the pass from progress 0.
     */
    public void pauseAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (animator != null && animator.isRunning()) {
                animator.pause();
            }
        } else {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
                finished = false;
            }
        }
    }

    public void resumeAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!finished && animator != null && animator.isPaused()) {
                animator.resume();
            }
        } else {
            if (!finished && animator != null && !animator.isRunning()) {
                animator.start();
            }
        }
    }

    public void setAppIcon(@DrawableRes int res) {
        appIconView.setImageResource(res);
    }

    @SuppressWarnings("unused")
    public void setAppName(@StringRes int id) {
        appNameView.setText(id);
    }

    public void setAppName(Spannable spannable) {
        appNameView.setText(spannable);
    }

    public void setAppName(String text) {
        appNameView.setText(text);
    }

    @SuppressWarnings("unused")
    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    /**
     * A null config, an empty name or title, or an icon of 0 leaves the current value in place.
     */
    public void applyConfig(GuideUiConfig config) {
        if (config == null) {
            return;
        }
        String appName = config.getAppName();
        if (!TextUtils.isEmpty(appName)) {
            setAppName(appName);
        }
        int iconRes = config.getIconRes();
        if (iconRes != 0) {
            setAppIcon(iconRes);
        }
        String title = config.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // The span is applied only when 0 <= start < end <= title length. Otherwise the title
            // is shown without colour. A span colour of 0 means the default green.
            if (config.getTitleSpanStart() >= 0 &&
                    config.getTitleSpanEnd() <= title.length() &&
                    config.getTitleSpanStart() < config.getTitleSpanEnd()) {
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(title);
                int titleSpanColor = config.getTitleSpanColor() != 0 ? config.getTitleSpanColor() : Color.parseColor("#3dcc79");
                spannableBuilder.setSpan(new ForegroundColorSpan(titleSpanColor),
                        config.getTitleSpanStart(),
                        config.getTitleSpanEnd(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                setTitle(spannableBuilder);
            } else {
                setTitle(title);
            }
        }
    }

    public void setTitle(@StringRes int text) {
        this.titleView.setText(text);
    }

    public void setTitle(Spannable spannable) {
        titleView.setText(spannable);
    }

    public void setTitle(SpannableStringBuilder builder) {
        if (builder == null) {
            return;
        }
        titleView.setText(builder);
    }

    public interface GuideListener {
        @SuppressWarnings("unused")
        void onProgressChange(float progress);

        void onCloseClick();
    }

    public GuideView(@NonNull Context context) {
        this(context, null);
    }

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
