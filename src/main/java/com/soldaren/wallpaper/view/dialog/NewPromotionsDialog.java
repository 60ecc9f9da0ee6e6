/*
 * Shows a full-screen promotion popup whose background image is the given promotion's icon. Back
 * presses and outside taps cannot close it; only its two click handlers dismiss it. Tapping the
 * image opens the promotions screen and closes at once. The close button logs a close event and,
 * when it can find a target on the main screen, flies the dialog toward the title bar's message
 * view before dismissing.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.utils.AnimToViewUtil;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 类描述：新活动弹窗
 */
public class NewPromotionsDialog extends BaseDialog {
    private ImageView bgIv;
    private PromotionsData promotionsData = null;

    public NewPromotionsDialog(@NonNull Context context, PromotionsData promotionsData) {
        super(context);
        this.promotionsData = promotionsData;

        // Runs in the constructor, so the promotion id is saved as the last one shown, and the
        // display event is logged, even if the caller never calls show().
        AppDepend.Ins.provideDataManager().setLastPromotionsId(promotionsData.getId());

        UmengEvent.logPromotionsNewDialog("展示");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_iv).setOnClickListener(view -> {
            UmengEvent.logPromotionsNewDialog("关闭");

            // The close path uses the animated dismissal, unlike the image tap below.
            dismissWithAnimation();
        });

        // bgIv is assigned in initView, so this listener relies on initView having run before
        // initListener.
        bgIv.setOnClickListener(view -> {
            // Uses a plain dismiss() with no fly-away animation, because the user is leaving for
            // the promotions page.
            PromotionsActivity.start(mActivity);

            dismiss();
        });
    }

    @Override
    protected void initView() {
        bgIv = findViewById(R.id.bg_iv);

        if (promotionsData != null) {
            // The image loads with the application context and transparent request options, not
            // the dialog's activity.
            GlideImageLoader.bindImage(BaseApplication.getContext(), promotionsData.getIcon(), bgIv, GlideRequestOptions.getTransparentOptions());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_new_promotions;
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Both flags are off, so the back key and taps outside the content leave the dialog open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 以动画的方式隐藏
     */
    private void dismissWithAnimation() {
        // Falls back to an instant dismiss when there is no main activity instance or the
        // promotion has no banner URL.
        if (MainActivity.getInstance() == null
            || StringUtils.isEmpty(promotionsData.getBannerUrl())) {
            dismiss();
        } else {
            final MainTitleViewController titleViewController = MainActivity.getInstance().getMainTitleViewController();

            // Needs a root view to animate and the title controller's message view as the target;
            // if either is missing, it closes instantly.
            if (mRootView == null || titleViewController == null || titleViewController.getMessageView() == null) {
                dismiss();
            } else {
                AnimToViewUtil.start(mRootView, titleViewController.getMessageView(), 0f, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Dismisses only once the animation ends, then shakes the message view
                        // that the dialog flew into.
                        dismiss();

                        CommonUtils.shakeAnimation(titleViewController.getMessageView());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }
}
