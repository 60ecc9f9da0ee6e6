/*
 * Presents a full-screen, non-cancelable level-up dialog for a LogTaskData. The new level's icon
 * and background are loaded through Glide, and the level number picks both the name color and the
 * button background from eight bands of four levels. initView adds three twinkling star images to
 * a container; their animators start when the window attaches and are cancelled when it detaches.
 * The dialog closes only through the close icon or the level button, which first calls
 * RouterManger.userLevelDetail.
 */
package com.soldaren.wallpaper.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.level.LogTaskData;

import java.util.ArrayList;
import java.util.List;

public class LevelUpDialog extends BaseDialog {
    private static final String TAG = LevelUpDialog.class.getSimpleName();

    /**
     * Length in milliseconds of one fade-out-and-back cycle.
     */
    private static final int ANIMATION_DURATION = 1500;

    private TextView levelUpButton;

    private LogTaskData data = null;

    /**
     * Filled in initView, started in onAttachedToWindow and released in onDetachedFromWindow;
     * addStar needs it to be non-null.
     */
    private List<ObjectAnimator> animators;

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_user_level_up;
    }

    public LevelUpDialog(@NonNull Context context, LogTaskData data) {
        super(context);

        this.data = data;
    }

    /**
     * x and y are pixel margins from the container's top-left corner; each star is 16 dp square.
     */
    private void addStar(int x, int y, RelativeLayout container) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.wallppaerdd_icon_level_up_dialog_star);

        int size = (int) DensityUtils.dp2px(16);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = x;
        params.topMargin = y;
        imageView.setLayoutParams(params);

        container.addView(imageView);

        // Alpha goes 1 to 0 to 1 over each 1500 ms cycle and repeats forever. The start delay is a
        // random 200 to 999 ms: Math.random() * 800 truncates to 0..799, then 200 is added, so the
        // three stars blink out of step.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay((int)(Math.random() * 800) + 200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                imageView.setAlpha(value);
            }
        });
        // Only collected here; onAttachedToWindow starts them.
        animators.add(animator);
    }

    /**
     * Bands of four: levels up to 4 use color1, 5 to 8 use color2, and so on up to 25 to 28 for
     * color7. Anything above 28 uses color8, and zero or negative levels fall into color1. Level
     * 10, for example, fails the 4 and 8 checks and stops at the 12 check, giving color3.
     */
    private int getLevelColor(int level) {
        if (level <= 4) {
            return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color1);
        } else if (level <= 8) {
            return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color2);
        } else if (level <= 12) {
            return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color3);
        } else if (level <= 16) {
            return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color4);
        } else if (level <= 20) {
            return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color5);
        } else if (level <= 24) {
            return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color6);
        } else if (level <= 28) {
            return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color7);
        }

        return ContextCompat.getColor(getContext(),R.color.wallpaperdd_level_up_dialog_color8);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onLevelUpClick(View v) {
        RouterManger.userLevelDetail(mActivity);
        dismiss();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClick(v));
        // Needs initView to have assigned levelUpButton first.
        levelUpButton.setOnClickListener(v -> onLevelUpClick(v));
    }

    @Override
    protected void initView() {
        ImageView bg = findViewById(R.id.level_bg_iv);
        ImageView logo = findViewById(R.id.level_logo_iv);
        TextView nameTv = findViewById(R.id.level_up_name);
        RelativeLayout star = findViewById(R.id.star_container);
        levelUpButton = findViewById(R.id.level_up_btn);

        // Stars are added before the data check, so they appear and animate even when data is
        // null.
        animators = new ArrayList<>();
        addStar((int)DensityUtils.dp2px(110), (int)DensityUtils.dp2px(30), star);
        addStar((int)DensityUtils.dp2px(70), (int)DensityUtils.dp2px(110), star);
        // The three star positions are fixed dp offsets, converted to pixels for the margins.
        addStar((int)DensityUtils.dp2px(202), (int)DensityUtils.dp2px(85), star);

        // Without data, the logo, background, name and button keep their layout defaults.
        if (data == null) {
            return;
        }

        GlideImageLoader.bindImage(getContext(), data.getNewLevelIcon(), logo, GlideRequestOptions.getTransparentOptions());
        GlideImageLoader.bindImage(getContext(), data.getUpBgImage(), bg, GlideRequestOptions.getTransparentOptions());
        nameTv.setTextColor(getLevelColor(data.getNewLevel()));
        // The level number is formatted into a string resource, and the same level also sets the
        // text color.
        nameTv.setText(getContext().getString(R.string.wallpaperdd_level_up_dialog_name, data.getNewLevel()));

        // Uses the same four-level bands as getLevelColor.
        levelUpButton.setBackgroundResource(getButtonBackground(data.getNewLevel()));
    }

    @Override
    protected void initWindow() {
        Window window =  getWindow();

        WindowManager.LayoutParams wl =  window.getAttributes();

        // Full-screen window; together with the two setters below, neither the back key nor an
        // outside touch can dismiss it.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(wl);

        window.setWindowAnimations(R.style.wallpaperdd_menuPopupStyle);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        DDLog.d(TAG, "onAttachedToWindow");
        // Starts every star collected in initView; each waits its own random delay before its
        // first fade.
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                if (animator != null) {
                    animator.start();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        DDLog.d(TAG, "onDetachedFromWindow");
        // Cancels the running animators and drops the list, so the endlessly repeating animations
        // stop with the window.
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
            }
            animators.clear();
            animators = null;
        }
    }

    /**
     * Level 30, for example, passes no check up to 28 and falls through to bg8.
     */
    private int getButtonBackground(int level) {
        if (level <= 4) {
            return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg1;
        } else if (level <= 8) {
            return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg2;
        } else if (level <= 12) {
            return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg3;
        } else if (level <= 16) {
            return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg4;
        } else if (level <= 20) {
            return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg5;
        } else if (level <= 24) {
            return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg6;
        } else if (level <= 28) {
            return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg7;
        }

        return R.drawable.wallpaperdd_shape_level_up_dialog_btn_bg8;
    }
}
