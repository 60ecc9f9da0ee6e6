/*
 * Shows a full-screen interstitial whose image is loaded from a URL and that has a close button,
 * all configured through the nested Builder. Tapping the image reports onClick and dismisses at
 * once. Tapping close reports onClose; when animation was requested and an image URL was set, the
 * root view animates toward the main screen's message view, and the dialog is dismissed and that
 * view shaken afterwards. Builder.show() creates and shows the dialog only while its context is
 * not destroyed, and returns null otherwise.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.AnimToViewUtil;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * @Description : 通用插屏弹窗
 */
public class CommonInterstitialDialog extends BaseDialog {
    private ImageView backgroundView;
    /**
     * Read by initView, initWindow and both click handlers. The constructor already dereferences
     * it, so it must never be null.
     */
    private Builder builder = null;

    public CommonInterstitialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_common_interstitial;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
        // backgroundView is assigned in initView(), so this line needs initView() to have run
        // first.
        backgroundView.setOnClickListener(this::onContentClick);
    }

    @Override
    protected void initView() {
        backgroundView = findViewById(R.id.bg_iv);
        // Without a URL, the image view keeps whatever the layout gives it.
        if(!StringUtils.isEmpty(builder.iconUrl)){
            GlideImageLoader.bindImage(BaseApplication.getContext(),builder.iconUrl, backgroundView, GlideRequestOptions.getTransparentOptions());
        }
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();

        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        // The Builder defaults both flags to false, so unless they are set, only the close button
        // or a tap on the image closes the dialog.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    private void dismissWithAnimation() {
        // A plain dismiss is used if the main activity is absent, animation is off, the URL is
        // empty, or the root view, controller or message view is missing.
        if(MainActivity.getInstance() != null && builder.animated && !StringUtils.isEmpty(builder.iconUrl)) {
            final MainTitleViewController controller = MainActivity.getInstance().getMainTitleViewController();
            if (mRootView != null && controller != null && controller.getMessageView() != null) {
                // Dismissal is deferred until the animation ends; the return below stops the plain
                // dismiss from running immediately.
                AnimToViewUtil.start(mRootView, controller.getMessageView(), 0, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        CommonInterstitialDialog.this.dismiss();
                        CommonUtils.shakeAnimation(controller.getMessageView());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return;
            }
        }
        dismiss();
    }

    /**
     * A tap on the image dismisses without animation, even when animated is set.
     */
    private void onContentClick(View view) {
        if (builder.onDialogClickListener != null) {
            builder.onDialogClickListener.onClick();
        }
        dismiss();
    }

    private void onCloseClick(View view) {
        if (builder.onDialogClickListener != null) {
            builder.onDialogClickListener.onClose();
        }
        dismissWithAnimation();
    }

    public static class Builder {
        private Context context = null;
        private String iconUrl;
        private boolean animated;

        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;
        /**
         * Attached in show() only if it is non-null at that moment.
         */
        private DialogInterface.OnDismissListener onDismissListener;
        private OnDialogClickListener onDialogClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder icon(String url) {
            this.iconUrl = url;
            return this;
        }

        public Builder animation(boolean animation) {
            this.animated = animation;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDialogClickListener(OnDialogClickListener listener) {
            this.onDialogClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public CommonInterstitialDialog show() {

            // A destroyed context yields null and no dialog is shown, so callers must check the
            // result.
            if (!ActivityUtils.isDestroy(context)) {
                CommonInterstitialDialog dialog = new CommonInterstitialDialog(this);
                if (onDismissListener != null) {
                    dialog.setOnDismissListener(onDismissListener);
                }
                dialog.show();
                return dialog;
            }
            return null;
        }
    }

    public interface OnDialogClickListener {

        void onClick();

        void onClose();
    }
}
