/*
 * Shows a loading dialog that cannot be cancelled, with a frame-animation spinner that starts on
 * show() and stops on dismiss(). initView() sets the animation list and a default text, and
 * loadingTip() can replace that text afterwards.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;

/**
 * @Description : 广告加载弹窗
 */
public class AdLoadingDialog extends BaseDialog {

    private ImageView progressView;
    private TextView loadingText;

    public AdLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_origin_unlock_loading_popupwindow;
    }

    /**
     * The animation is stopped after the window is dismissed. progressView is still null if
     * initView() never ran.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(progressView != null){
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        progressView = findViewById(R.id.progress);
        // Setting this drawable is what lets show() and dismiss() find an AnimationDrawable to
        // start and stop.
        progressView.setImageResource(R.drawable.common_reward_progress_animlist);
        loadingText = findViewById(R.id.loading_tv);
        loadingText.setText("即将进入视频广告");
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // Neither a back press nor an outside touch closes it; only dismiss() does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Ignored before initView() has run and when tip is null or empty, so the default text stays.
     */
    public void loadingTip(String tip){
        if(loadingText != null && !StringUtils.isEmpty(tip)){
            loadingText.setText(tip);
        }
    }

    @Override
    public void show()
    {
        // The animation starts only if the image is an AnimationDrawable, after the dialog itself
        // is shown.
        super.show();
        if(progressView != null){
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
    }
}
