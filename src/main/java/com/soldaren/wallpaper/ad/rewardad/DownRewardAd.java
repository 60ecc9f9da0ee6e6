/*
 * Reward ad tied to a per-type counter kept by the data manager. It is allowed only when the
 * server flag reward_ad_enable is 1 and AdStrategy does not hide name id 1012. subRemainCount
 * decrements the counter, a rewarded finish resets it through adClose, and
 * setDownDialogRewardCountTip shows the remaining count in a TextView. The static showDownTip and
 * tipRewardType fields carry which tip to render between those calls.
 */
package com.soldaren.wallpaper.ad.rewardad;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.utils.RewardToastUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.List;

/**
 * 下载的激励广告，带有限制逻辑
 */
public class DownRewardAd extends BaseRewardAd {
	private static final String TAG = "DownRewardAd";
	public static final int VIDEO_REWARD = 1001;

	/**
	 * Defaults to VIDEO_REWARD and is replaced by the constructor argument.
	 */
	private int rewardType = VIDEO_REWARD;

	/**
	 * Empty marker annotation placed on rewardType parameters; it restricts no values.
	 */
	public @interface RewardType {
	}

	public DownRewardAd(@RewardType int rewardType) {
		super();
		this.rewardType = rewardType;
	}

	@Override
	public int getAdNameId() {
		return 1012;
	}

	/**
	 * 激励视频次数，默认5
	 */
	public static int getConfigRewardCount(@RewardType int rewardType) {
		return ServerConfig.getInt("reward_ad_count", 5);
	}

	/**
	 * 下载的激励广告有额外的控制逻辑可不展示
	 *
	 * @param rewardType 奖励类型
	 */
	public static boolean isShowRewardAd(@RewardType int rewardType) {
		return ServerConfig.getInt("reward_ad_enable", 0) == 1
				&& !AdStrategy.shouldHideAd(1012);
	}

	@Override
	public boolean isShowAd() {
		return isShowRewardAd(rewardType);
	}

	/**
	 * Static and shared by all instances; every showRewardAd call sets it to true, even one its
	 * guards then reject.
	 */
	private static boolean showDownTip = false;
	private static int tipRewardType = DownRewardAd.VIDEO_REWARD;

	@Override
	public void showRewardAd(Activity activity, OnRewardVerifyListener onRewardVerifyListener) {
		// Set before super runs, so the tip is enabled even when the base class returns early.
		showDownTip = true;
		super.showRewardAd(activity, onRewardVerifyListener);
	}

	public static void setShowDownTip(boolean show, @DownRewardAd.RewardType int type) {
		showDownTip = show;
		tipRewardType = type;
	}

	/**
	 * 设置下载次数提醒
	 *
	 * @param textView 显示提醒的控件
	 */
	public static void setDownDialogRewardCountTip(TextView textView) {
		if (textView == null) {
			return;
		}
		// Example: a stored count of 3 shows 2, and a count of 0 gives -1, which is clamped to 0.
		// When the tip is off or ads are disabled, the view is left untouched rather than hidden.
		if (showDownTip && isShowRewardAd(tipRewardType)) {
			int remainCount = AppDepend.Ins.provideDataManager().getRewardSettingCount(tipRewardType) - 1;
			remainCount = Math.max(remainCount, 0);
			textView.setText(SpannableUtils
					.getSpan(BaseApplication.getContext().getString(R.string.wallpaperdd_video_down_remain_count,
							String.valueOf(remainCount)),
							String.valueOf(remainCount),
							ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color),
							0, false));
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void adShow() {

	}

	@Override
	protected boolean isCheckVerify() {
		return true;
	}

	@Override
	protected void adRewardVerify() {

	}

	@Override
	protected void adClose() {
		// Runs only on a verified finish, because isCheckVerify returns true. It resets this
		// type's counter and shows the reward toast with 3000.
		AppDepend.Ins.provideDataManager().resetRewardSettingCount(rewardType);
		RewardToastUtils.show(rewardType, 3000);
	}

	@Override
	protected void adVideoError() {

	}

	@Override
	protected List<RewardAdPosData> getAdPosList() {
		return AdManager.getInstance().getVideoRewardAdPosList();
	}

	/**
	 * 减少剩余次数
	 *
	 * @param rewardAdType 奖励类型
	 */
	public static void subRemainCount(@DownRewardAd.RewardType int rewardAdType) {
		// Does nothing while the ad is disabled, so the counter only moves when the ad can be
		// shown; after a decrement it logs the new count.
		if (isShowRewardAd(rewardAdType)) {
			AppDepend.Ins.provideDataManager().subRewardSettingCount(rewardAdType);
			DDLog.d(TAG, "剩余设置次数" + AppDepend.Ins.provideDataManager().getRewardSettingCount(rewardAdType));
		}
	}
}
