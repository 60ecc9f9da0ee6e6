/*
 * Shows a download progress dialog whose bar runs from 0 to 100, with optional progress text and
 * an optional reward-ad count tip. A Builder collects these options, and BaseDialog calls the
 * getLayoutId, initView and initWindow hooks. Callers push updates through setProgress and setText
 * on a dialog obtained from create().
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.rewardad.DownRewardAd;

/**
 * 下载对话框，显示下载进度
 */
public class DownloadDialog extends BaseDialog {
    
    /**
     * Assigned in initView; until then setProgress and setText do nothing.
     */
    private DownloadProgressView progressView;
    private Builder builder = null;
    
    public DownloadDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }
    
    
    @Override
    protected int getLayoutId () {
        return R.layout.wallpaperdd_dialog_download;
    }
    
    @Override
    protected void initListener () {
    
    }
    
    @Override
    protected void initView () {
        progressView = (DownloadProgressView) findViewById(R.id.progress_view);
        // A max of 100 means setProgress takes a percentage: a value of 45 fills 45 of 100.
        progressView.setMax(100);
        progressView.setText(builder.progressText);

        TextView remainCountTv = findViewById(R.id.remain_count_tv);
        // DownRewardAd fills in the tip text; when the tip is off, its view is removed from the
        // layout.
        if (builder.rewardAdTip) {
            DownRewardAd.setDownDialogRewardCountTip(remainCountTv);
        } else {
            remainCountTv.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void initWindow () {
        setCancelable(builder.cancelable);
        // Touches outside never cancel, whatever setCancelable chose; only the back key can, and
        // only when cancelable is true.
        setCanceledOnTouchOutside(false);
    }
    
    public void setProgress(int downloadProgress) {
        if (progressView != null) {
            progressView.setProgress(downloadProgress);
        }
    }
    
    public void setText(String text) {
        if (progressView != null) {
            progressView.setText(text);
        }
    }
    
    
    public static class Builder {
        private Activity activity = null;
        private boolean cancelable;
        private String progressText;
        private boolean rewardAdTip;
        
        /**
         * Defaults: cancelable, with the reward tip shown.
         */
        public Builder (Activity activity) {
            this.activity = activity;
            cancelable = true;
            rewardAdTip = true;
        }
        
        public DownloadDialog create() {
            // Returns null when there is no activity or it is finishing, so callers must check the
            // result before use.
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            return new DownloadDialog(activity, this);
        }
        
        
        /**
         * 设置是否可以取消，默认可取消
         */
        public Builder setCancelable (boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        
        /**
         * 设置下载进度显示文字
         */
        public Builder setProgress(String progressText) {
            this.progressText = progressText;
            return this;
        }

        /**
         * 设置是否显示激励广告次数提示
         * @param show true 显示激励广告提示
         */
        public Builder setRewardAdTip(boolean show) {
            this.rewardAdTip = show;
            return this;
        }
        
        /**
         * Does not return the dialog, so callers that need to update progress should call create()
         * and show the dialog themselves. Exceptions from show() are swallowed.
         */
        public void show() {
            DownloadDialog dialog = create();
            try {
                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                
            }
        }
    }
}
