/*
 * Displays a medal made of a background, a logo and a name image. It animates the medal with a
 * zoom-in of the whole view, a springy logo pop, a scanning effect and three twinkling stars.
 * Animation waits on two flags: onStart sets isStarted, and a successful background load sets
 * isImageLoaded. Whichever comes second actually runs startAnimator, so onStart and setMedalData
 * may be called in either order. Detaching from the window clears isStarted, cancels every
 * animator, removes the stars and nulls the animator sets, which are rebuilt on the next start.
 */
package com.soldaren.wallpaper.ui.medal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.imageloader.SimpleLoadingListener;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.widget.ScanningView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 勋章显示View
 */

public class MedalShowView extends RelativeLayout {
    /**
     * Length of one star fade cycle, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 1500;

    private ImageView bgImage, logoImage, nameImage;
    private ScanningView scanningView;
    private RelativeLayout starContainer;

    private AnimatorSet scaleAnimatorSet, allScaleAnimatorSet;
    /**
     * One fade animator per star added. initViews creates the list, and addStar recreates it after
     * cancelAnimators nulls it.
     */
    private List<ObjectAnimator> animators;

    private boolean isStarted = false;
    /**
     * Only ever set to true, by the background load callback. Once a background has loaded, a
     * later onStart starts the animations at once.
     */
    private boolean isImageLoaded = false;

    /**
     * 星星闪烁动画帧更新监听
     */
    private static class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * The star image is held through a WeakReference, so updates arriving after it is
         * collected are skipped.
         */
        private WeakReference<ImageView> imageRef = null;

        public AlphaUpdateListener(ImageView imageView) {
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (imageRef != null && imageRef.get() != null) {
                float value = (float) animation.getAnimatedValue();
                imageRef.get().setAlpha(value);
            }
        }
    }

    public MedalShowView(Context context) {
        super(context);
        initViews();
    }

    public MedalShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Adds one square star with side width at the given margins, then starts its endless 1→0→1
     * alpha cycle. Each start delay is random between 200 and 999 ms (200 + [0, 800) truncated),
     * so the stars blink out of step.
     */
    private void addStar(int leftMargin, int topMargin, int width, RelativeLayout container) {
        ImageView image = new ImageView(BaseApplication.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(R.drawable.wallppaerdd_icon_level_up_dialog_star);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        image.setLayoutParams(params);
        container.addView(image);

        // 针对每个View启动一个动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(image, View.ALPHA, 1f, 0f, 1f);
        animator.setDuration(ANIMATION_DURATION); // 1500ms
        animator.setStartDelay(200 + (int) (Math.random() * 800));
        // Runs forever; it stops only through cancelStarAnimators or cancelAnimators.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new AlphaUpdateListener(image));
        if (animators == null) {
            animators = new ArrayList<>();
        }
        animators.add(animator);
        animator.start();
    }

    /**
     * Sets are nulled so the next start builds fresh ones, and the animators list is nulled; the
     * next addStar builds a fresh one.
     */
    private void cancelAnimators() {
        // 缩放动画
        if (scaleAnimatorSet != null) {
            scaleAnimatorSet.cancel();
            scaleAnimatorSet = null;
        }
        // 整体缩放动画
        if (allScaleAnimatorSet != null) {
            allScaleAnimatorSet.cancel();
            allScaleAnimatorSet = null;
        }
        if (starContainer != null) {
            // The star views are removed together with their animators, so a later start adds a
            // fresh set instead of stacking onto old ones.
            starContainer.removeAllViews();
        }
        cancelStarAnimators();
        animators = null;
    }

    /**
     * Cancels each star animator and detaches its update listeners, then empties the list but
     * keeps the list object itself.
     */
    private void cancelStarAnimators() {
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                if (animator != null) {
                    animator.cancel();
                    animator.removeAllUpdateListeners();
                }
            }
            animators.clear();
        }
    }

    private void initViews() {
        // Inflates into this view itself, so the ids found below are this view's own descendants.
        inflate(getContext(), R.layout.wallpaperdd_view_medal_layout, this);
        bgImage = findViewById(R.id.medal_bg_iv);
        logoImage = findViewById(R.id.medal_logo_iv);
        nameImage = findViewById(R.id.medal_name_iv);
        scanningView = findViewById(R.id.scanning_view);
        starContainer = findViewById(R.id.star_container);
        animators = new ArrayList<>();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag before cancelling means a background load that finishes after detach
        // does not restart the animations until onStart is called again.
        isStarted = false;
        cancelAnimators();
    }

    /**
     * Must be called for any animation to run. If the background has already loaded, the
     * animations start here; otherwise the load callback starts them.
     */
    public void onStart() {
        isStarted = true;

        startAnimator();
    }

    public void setMedalData(MedalData data) {
        // Null data or missing child views leave the current images unchanged.
        if (data == null) {
            return;
        }
        if (bgImage == null || logoImage == null || nameImage == null) {
            return;
        }

        // Hidden before loading so the logo and name never show over an empty background.
        // onSuccess shows them again, and onFail keeps them hidden.
        logoImage.setVisibility(View.GONE);
        nameImage.setVisibility(View.GONE);

        // 背景图加载成功后才显示logo和名称并开始动画
        GlideImageLoader.bindImage(getContext(), data.getIconBg(), bgImage,
                GlideRequestOptions.getTransparentOptions(), new SimpleLoadingListener(){

                    @Override
                    public void onSuccess(String s) {
                        isImageLoaded = true;
                        if (logoImage != null) {
                            logoImage.setVisibility(View.VISIBLE);
                        }
                        if (nameImage != null) {
                            nameImage.setVisibility(View.VISIBLE);
                        }
                        startAnimator();
                    }

                    @Override
                    public void onFail(String s, String s1) {
                        if (logoImage != null) {
                            logoImage.setVisibility(View.GONE);
                        }
                        if (nameImage != null) {
                            nameImage.setVisibility(View.GONE);
                        }
                    }
                });

        // The logo and name load in parallel with the background, but their visibility still
        // follows the background result.
        GlideImageLoader.bindImage(getContext(), data.getIconLogo(), logoImage, GlideRequestOptions.getTransparentOptions());
        GlideImageLoader.bindImage(getContext(), data.getIconName(), nameImage, GlideRequestOptions.getTransparentOptions());
    }

    /**
     * 整体放大动画
     */
    public void startAllScaleAnimator() {
        // Built on first use and then reused. It scales the whole view from 0 to 1 on both axes
        // over 500 ms.
        if (allScaleAnimatorSet == null) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, View.SCALE_X, 0f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0f, 1f);

            allScaleAnimatorSet = new AnimatorSet();
            allScaleAnimatorSet.setDuration(500);

            allScaleAnimatorSet.playTogether(animatorX, animatorY);
        }
        allScaleAnimatorSet.start();
    }

    /**
     * 开始动画
     */
    public void startAnimator() {
        // Called both from onStart and from the background load success, so it runs only once the
        // other of the two has already happened.
        if (!isStarted || !isImageLoaded) {
            return;
        }
        // 启动缩放动画
        startScaleAnimator();

        // 整体缩放
        startAllScaleAnimator();

        if (scanningView != null) {
            scanningView.start();
        }

        if (starContainer != null) {
            // Existing stars and their animators are cleared first, so repeated starts keep
            // exactly three stars.
            cancelStarAnimators();
            starContainer.removeAllViews();
            // 添加多颗星星
            addStar((int) DensityUtils.dp2px(15), (int) DensityUtils.dp2px(15), (int) DensityUtils.dp2px(16),
                    starContainer);
            addStar((int) DensityUtils.dp2px(25), (int) DensityUtils.dp2px(100), (int) DensityUtils.dp2px(14),
                    starContainer);
            addStar((int) DensityUtils.dp2px(125), (int) DensityUtils.dp2px(45), (int) DensityUtils.dp2px(16),
                    starContainer);
        }
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                if (animator != null) {
                    animator.start();
                }
            }
        }
    }

    /**
     * 单独的Logo位置进行缩放
     */
    public void startScaleAnimator() {
        if (logoImage == null) {
            return;
        }
        // Built once and reused. The logo grows from 0 to full size over 1200 ms after a 300 ms
        // delay, shaped by SpringScaleInterpolator with 0.6.
        if (scaleAnimatorSet == null) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(logoImage, View.SCALE_X, 0f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(logoImage, View.SCALE_Y, 0f, 1f);

            scaleAnimatorSet = new AnimatorSet();
            scaleAnimatorSet.setDuration(1200);
            scaleAnimatorSet.setStartDelay(300);
            scaleAnimatorSet.setInterpolator(new SpringScaleInterpolator(0.6f));

            scaleAnimatorSet.playTogether(animatorX, animatorY);
        }
        scaleAnimatorSet.start();
    }
}
