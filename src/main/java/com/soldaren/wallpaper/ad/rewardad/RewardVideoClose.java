/*
 * Adds extra views to whichever reward-video ad page is in front: a full-screen click layer (only
 * when adLimit is set), a close button that either finishes the page or asks the user to give up
 * the reward, an in-page coin panel that can start another reward ad, and a load-error dialog with
 * retry. Every view goes into the page's android.R.id.content, so each add call does nothing
 * unless getRewardAdActivity finds a live page of a supported type. Every close goes through
 * finishWithResult, which passes an ad position id to the skip listener, calls reset and then
 * finishes the page. Chained ads report back through listeners that hold weak references. State is
 * shared through the getInstance singleton and the static flags on BaseRewardAd.
 */
package com.soldaren.wallpaper.ad.rewardad;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.mobads.production.rewardvideo.MobRewardVideoActivity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;
import com.kwad.sdk.api.proxy.app.KsRewardVideoActivity;
import com.qq.e.ads.ADActivity;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.view.RewardAdContainer;

import java.lang.ref.WeakReference;

/**
 * </p> 激励视频的跳过按钮
 */
public class RewardVideoClose {
    /**
     * Set by addVideoSkipBtn and cleared by reset; handleSkipButton changes them only while they
     * are non-null.
     */
    private View skipView;
    private TextView skipTextView;
    /**
     * Newest coin panel; it is hidden before a replacement is shown so only one is visible.
     */
    private View coinDialogView;
    private DDAlertDialog videoErrorDialog;
    private DDAlertDialog giveUpDialog;
    /**
     * When true, addVideoClickLayout adds its layer, the close button sits 20dp from the top
     * instead of 55dp, and handleSkipButton leaves the button visible.
     */
    private boolean adLimit = false;
    private CountDownTimer countDownTimer;
    /**
     * Receives the ad position id on every finishWithResult, before the page is finished.
     */
    private OnSkipBtnClickListener skipBtnClickListener;

    public void setAdLimit(boolean adLimit) {
        this.adLimit = adLimit;
    }

    public void setSkipBtnClickListener(OnSkipBtnClickListener skipBtnClickListener) {
        this.skipBtnClickListener = skipBtnClickListener;
    }

    /***
     * 取消计时器
     */
    private void cancelCountDown() {
        // Nulling the field makes repeated reset calls harmless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /***
     * 关闭视频播放失败弹窗
     */
    private void dismissVideoErrorDialog() {
        if (videoErrorDialog != null) {
            if (videoErrorDialog.isShowing()) {
                videoErrorDialog.dismiss();
            }
            // Cleared even when it is not showing, so the next show always builds a fresh dialog.
            videoErrorDialog = null;
        }
    }

    /***
     * 关闭放弃弹窗
     */
    private void dismissGiveUpDialog() {
        if (giveUpDialog != null) {
            if (giveUpDialog.isShowing()) {
                giveUpDialog.dismiss();
            }
            giveUpDialog = null;
        }
    }

    /**
     * 显示放弃奖励弹窗，点击放弃则直接关闭页面，即放弃奖励。
     * 如果奖励验证成功或视频播放完毕，则不弹窗，只关闭页面
     */
    private void showGiveUpDialog(final Activity activity, final View skipView) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        // These static flags are shared with BaseRewardAd; once the reward is verified or the
        // video has finished, closing loses nothing, so the page closes without a prompt.
        if (BaseRewardAd.isRewardVerify || BaseRewardAd.isPlayComplete) {
            // 视频播放完毕或者奖励验证成功，直接结束页面
            finishRewardPage(activity);
        } else {
            // 显示放弃弹窗
            dismissGiveUpDialog();
            // The earlier give-up dialog is dismissed first so repeated taps on the close button
            // do not stack dialogs.
            giveUpDialog = new DDAlertDialog.Builder(activity)
                    .setMessage("暂未获得奖励，是否继续观看视频")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_text_black_2_color))
                    .setLeftButton("放弃", dialog -> giveUpAndFinish(activity, dialog))
                    .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
                    .setRightButton("继续", null)
                    .show();
        }
    }

    private void giveUpAndFinish(Activity activity, DDAlertDialog dialog) {
        dialog.dismiss();
        finishRewardPage(activity);
    }

    /**
     * 获取当前激励广告的页面
     */
    public static Activity getRewardAdActivity() {
        Activity activity = BaseApplication.getCurrentActivity();
        // Only the foreground activity is checked, and it must be one of the four imported ad SDK
        // reward pages; any other page, or a destroyed one, yields null and every add method
        // returns early.
        if ((activity instanceof Stub_Standard_Portrait_Activity) ||
                (activity instanceof ADActivity) ||
                (activity instanceof MobRewardVideoActivity) ||
                (activity instanceof KsRewardVideoActivity)) {
            if (!ActivityUtils.isDestroy(activity)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 显示跳转的按钮，包括一些文字的设置
     */
    public void handleSkipButton() {
        if (skipView != null) {
            if (skipTextView != null) {
                skipTextView.setText("关闭");
            }
            // Without adLimit the button is hidden again, though its text is still changed in case
            // it is shown later.
            if (!adLimit) {
                skipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Only the references are dropped; views added earlier are not removed from their parent.
        skipTextView = null;
        skipView = null;
        coinDialogView = null;
        dismissVideoErrorDialog();
        dismissGiveUpDialog();
        cancelCountDown();
    }

    public void addVideoClickLayout() throws Exception {
        // The click layer is used only in adLimit mode.
        if (!adLimit) {
            return;
        }

        Activity activity = getRewardAdActivity();
        if (activity == null) {
            return;
        }
        ViewGroup contentLayout = activity.findViewById(android.R.id.content);
        if (contentLayout == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        // Inflated with no parent so that its layout params come only from clickLp at addView.
        final ViewGroup adClickLayout = (ViewGroup) inflater.inflate(R.layout.wallpaperdd_reward_ad_click_layout, null);
        if (adClickLayout == null) {
            return;
        }
        // -1 is MATCH_PARENT in both directions, so the layer covers the whole content area.
        FrameLayout.LayoutParams clickLp = new FrameLayout.LayoutParams(-1, -1);
        contentLayout.addView(adClickLayout, clickLp);
        RewardAdContainer adContainer = adClickLayout.findViewById(R.id.ad_container_ly);
        adContainer.addDispatcherView(adClickLayout.findViewById(R.id.ad_click_tip_ll));
    }

    /**
     * 获取激励广告的页面，并获取页面的 Content View， 然后添加跳过按钮的 View（字体）
     */
    public void addVideoSkipBtn() throws Exception {
        Activity activity = getRewardAdActivity();
        if (activity == null) {
            return;
        }
        ViewGroup contentLayout = activity.findViewById(android.R.id.content);
        if (contentLayout == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View closeView = inflater.inflate(R.layout.wallpaperdd_reward_video_ad_close_view, null);
        if (closeView == null) {
            return;
        }

        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLp.rightMargin = (int) DensityUtils.dp2px(15.0F);
        // With 15dp right margin and END gravity the button sits at the top right, for example
        // 20dp down when adLimit is true and 55dp down when it is false.
        closeLp.topMargin = (int) DensityUtils.dp2px(adLimit ? 20.0F : 55.0F);
        closeLp.gravity = Gravity.END;
        closeView.setVisibility(View.GONE);
        contentLayout.addView(closeView, closeLp);

        // An earlier close view from a previous call stays attached; only the reference moves to
        // the new one.
        skipView = closeView;
        skipTextView = skipView.findViewById(R.id.tv_close);

        // The activity is captured when the button is added, so the give-up dialog and the finish
        // act on that page.
        closeView.setOnClickListener(v -> showGiveUpDialog(activity, closeView));

        // skipView was just assigned, so the button always becomes visible here; handleSkipButton
        // may hide it again later when adLimit is false.
        if (skipView != null) {
            skipView.setVisibility(View.VISIBLE);
        }
    }

    private void showRewardAdForNext(TextView closeBtn, Activity activity, View closeView) {
        if (closeBtn != null) {
            // Disabled to block double taps while the next ad loads; SkipAdListener.onAdFailed
            // enables it again.
            closeBtn.setEnabled(false);
        }
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_COIN_TASK_REWARD_VIDEO_AD_NEXT_DIALOG",
                "confirm");
        CoinRewardAd coinRewardAd = new CoinRewardAd();
        coinRewardAd.showRewardAd(activity, new SkipAdListener(activity, this, closeBtn));
    }

    /**
     * Finishes the original reward page with the chained ad's position id once that ad shows or
     * closes, and on failure enables the button again. Weak references keep this listener from
     * holding the page, this object or the button in memory.
     */
    private static class SkipAdListener extends CoinRewardAdListener {
        private WeakReference<Activity> activityRef = null;
        private WeakReference<RewardVideoClose> closeRef = null;
        private WeakReference<View> viewRef = null;

        public SkipAdListener(Activity activity, RewardVideoClose close, View closeBtn) {
            this.activityRef = new WeakReference<>(activity);
            this.closeRef = new WeakReference<>(close);
            this.viewRef = new WeakReference<>(closeBtn);
        }

        @Override
        public void onAdClose() {
            // 获取AdPosId，强制结束页面
            if (activityRef != null && activityRef.get() != null && closeRef != null && closeRef.get() != null) {
                closeRef.get().finishWithResult(activityRef.get(), getAdPosId());
            }
        }

        @Override
        public void onAdShow() {
            if (activityRef != null && activityRef.get() != null && closeRef != null && closeRef.get() != null) {
                // Both onAdShow and onAdClose call finishWithResult, so a second call depends on
                // that method's isDestroy check.
                closeRef.get().finishWithResult(activityRef.get(), getAdPosId());
            }
        }

        @Override
        public void onAdFailed() {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().setEnabled(true);
            }
        }
    }

    private void exitAndFinish(Activity activity, DDAlertDialog dialog) {
        dialog.dismiss();
        finishRewardPage(activity);
    }

    private void retryRewardAd(Activity activity, DDAlertDialog dialog) {
        // A 2000 ms fast-click guard stops rapid taps from starting several ads; the error dialog
        // stays open until reset dismisses it.
        if (CommonUtils.isFastClick(2000L)) {
            return;
        }
        CoinRewardAd coinRewardAd = new CoinRewardAd();
        coinRewardAd.showRewardAd(activity, new CoinAdCloseListener(activity, this));
    }

    /**
     * 手动关闭播放页面
     * @param activity
     */
    private void finishRewardPage(Activity activity) {
        // An empty position id marks a close started by the user rather than by a chained ad.
        finishWithResult(activity, "");
    }

    private void finishWithResult(Activity activity, String adPosId) {
        // If the page is already gone, the listener, the reset and the finish are all skipped.
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        if (skipBtnClickListener != null) {
            skipBtnClickListener.onClick(adPosId);
        }
        // reset runs before finish so no dialog is left attached to a finished page.
        reset();
        activity.finish();
    }

    public void showCoinRewardDialog(LogTaskData data) throws Exception {
        // Without a coin increment no panel is shown.
        if (data == null || StringUtils.isEmpty(data.getIncCoin())) {
            return;
        }

        dismissVideoErrorDialog();
        dismissGiveUpDialog();
        // The old panel is only hidden, not removed.
        if (coinDialogView != null) {
            coinDialogView.setVisibility(View.GONE);
        }
        Activity activity = getRewardAdActivity();
        if (activity == null) {
            return;
        }
        ViewGroup contentLayout = activity.findViewById(android.R.id.content);
        if (contentLayout == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View dialogView = inflater.inflate(R.layout.wallpaperdd_reward_video_ad_coin_dialog_view, null);
        if (dialogView == null) {
            return;
        }

        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLp.gravity = Gravity.CENTER;
        contentLayout.addView(dialogView, closeLp);
        coinDialogView = dialogView;

        final View closeView = dialogView.findViewById(R.id.close_iv);
        TextView messageView = (TextView) dialogView.findViewById(R.id.message);
        TextView closeBtn = (TextView) dialogView.findViewById(R.id.rightButton);

        closeView.setOnClickListener(v -> {
            if (dialogView != null) {
                dialogView.setVisibility(View.GONE);
                // The panel leaves the layout, but coinDialogView still refers to it until reset.
                contentLayout.removeView(dialogView);
            }
        });

        String incCoin = data.getIncCoin();
        // For example, an incCoin of "50" gives "恭喜您获得50多多币", and the span targets the "50多多币"
        // part with the coin price color.
        CharSequence span = SpannableUtils.getSpan("恭喜您获得" + incCoin + "多多币",
                incCoin + "多多币",
                ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_coin_price_color),
                0, false);
        messageView.setText(span);
        // When the daily count is used up, for example 3 of 3, the button only closes the panel;
        // at 1 of 3 it logs a show event and offers another reward ad.
        if (data.getDoTime() >= data.getMaxTime()) {
            closeBtn.setText("确定");
            closeBtn.setOnClickListener(view -> closeView.performClick());
        } else {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_COIN_TASK_REWARD_VIDEO_AD_NEXT_DIALOG",
                    "show");
            closeBtn.setText("继续观看");
            closeBtn.setOnClickListener(view -> showRewardAdForNext(closeBtn, activity, closeView));
        }
    }

    /***
     * 视频播放异常，展示弹窗
     */
    public void showVideoErrorDialog() {
        // Returns early while a dialog is showing, so repeated onVideoError calls produce only one
        // dialog.
        if (videoErrorDialog != null && videoErrorDialog.isShowing()) {
            return;
        }
        Activity activity = getRewardAdActivity();
        if (activity == null) {
            return;
        }
        // Drops any stale error dialog reference and closes a give-up dialog so that only this one
        // is on screen.
        dismissVideoErrorDialog();
        dismissGiveUpDialog();
        videoErrorDialog = new DDAlertDialog.Builder(activity)
                .setMessage("广告加载异常")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_text_black_2_color))
                .setLeftButton("退出", dialog -> exitAndFinish(activity, dialog))
                .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color))
                .setRightButton("点击重试", dialog -> retryRewardAd(activity, dialog))
                .show();
    }

    /**
     * Like SkipAdListener but with no button; onAdFailed does nothing, so the error dialog stays
     * open for another retry.
     */
    private static class CoinAdCloseListener extends CoinRewardAdListener {
        private WeakReference<Activity> activityRef = null;
        private WeakReference<RewardVideoClose> closeRef = null;

        public CoinAdCloseListener(Activity activity, RewardVideoClose close) {
            this.activityRef = new WeakReference<>(activity);
            this.closeRef = new WeakReference<>(close);
        }

        @Override
        public void onAdClose() {
            // 获取AdPosId，强制结束页面
            if (activityRef != null && activityRef.get() != null && closeRef != null && closeRef.get() != null) {
                closeRef.get().finishWithResult(activityRef.get(), getAdPosId());
            }
        }

        @Override
        public void onAdShow() {
            if (activityRef != null && activityRef.get() != null && closeRef != null && closeRef.get() != null) {
                closeRef.get().finishWithResult(activityRef.get(), getAdPosId());
            }
        }

        @Override
        public void onAdFailed() {
        }
    }

    public interface OnSkipBtnClickListener {
        /**
         * adPosId is empty for a close started by the user and is the chained ad's id otherwise.
         */
        void onClick(String adPosId);
    }

    // 供静态的 RewardVideoAd 使用的共享实例
    private static RewardVideoClose sInstance;

    /**
     * Created lazily; synchronized so that concurrent first calls still share a single instance.
     */
    public static synchronized RewardVideoClose getInstance() {
        if (sInstance == null) {
            sInstance = new RewardVideoClose();
        }
        return sInstance;
    }

    public void clear() {
        reset();
    }

    /**
     * The click layer is added first so the close button, added after it to the same content
     * layout, is drawn above it. Exceptions are logged and not rethrown.
     */
    public void addRewardCloseBtn(int rewardType) {
        try {
            addVideoClickLayout();
            addVideoSkipBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from building the panel are logged and not rethrown.
     */
    public void addRewardDialog(LogTaskData data) {
        try {
            showCoinRewardDialog(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHintSkipButton() {
        handleSkipButton();
    }

    public void onVideoError() {
        showVideoErrorDialog();
    }
}
