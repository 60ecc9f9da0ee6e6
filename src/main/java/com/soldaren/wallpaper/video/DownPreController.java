package com.soldaren.wallpaper.video;

import android.app.Activity;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.ad.rewardad.DownRewardAd;
import com.soldaren.wallpaper.ad.rewardad.RewardVideoAd;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 下载前的检查：免费下载次数用完时先看激励视频，看完后再开始下载。
 * 已解锁或自己上传的原创资源不受次数限制。
 */
public class DownPreController {

	public interface OnDownListener {
		void onStartDown();
	}

	private Activity activity;
	private OnDownListener onDownListener;
	private DownRewardAd rewardAd;

	public DownPreController(Activity activity) {
		this.activity = activity;
	}

	public void setOnDownListener(OnDownListener listener) {
		this.onDownListener = listener;
	}

	public void checkDown(BaseData data) {
		if (data == null) {
			return;
		}
		boolean isVideo = data instanceof VideoData;
		int rewardType = isVideo ? RewardVideoAd.LIVE_WP_REWARD : RewardVideoAd.IMAGE_REWARD;

		if (isFreeOriginal(data)) {
			// 不计入下载次数，也不提示剩余次数
			DownRewardAd.setShowDownTip(false, rewardType);
			startDown();
			return;
		}

		if (DownRewardAd.isShowRewardAd(rewardType)
				&& AppDepend.Ins.provideDataManager().getRewardSettingCount(rewardType) <= 0) {
			if (ActivityUtils.isDestroy(activity)) {
				return;
			}
			// 次数已用完，看完激励视频（次数重置）后开始下载
			if (rewardAd == null) {
				rewardAd = new DownRewardAd(rewardType);
			}
			rewardAd.showRewardAd(activity, new OnRewardVerifyListener() {
				@Override
				public void onAdClose() {
					startDown();
				}
			});
			return;
		}

		DownRewardAd.setShowDownTip(true, rewardType);
		startDown();
	}

	private boolean isFreeOriginal(BaseData data) {
		boolean original = false;
		int suid = 0;
		if (data instanceof WallpaperData) {
			original = ((WallpaperData) data).original;
			suid = ((WallpaperData) data).suid;
		} else if (data instanceof VideoData) {
			original = ((VideoData) data).original;
			suid = ((VideoData) data).suid;
		}
		if (!original) {
			return false;
		}
		int userId = WallpaperLoginUtils.getInstance().getUserId();
		return OriginManager.getInstance().isUnLocked(data.getDataid()) || (userId > 0 && suid == userId);
	}

	private void startDown() {
		if (onDownListener != null) {
			onDownListener.onStartDown();
		}
	}

	public void release() {
		onDownListener = null;
		rewardAd = null;
		activity = null;
	}

	/**
	 * 下载完成后减少一次免费下载次数
	 *
	 * @param key 下载记录的 key
	 */
	public static void subDownCount(String key, boolean isVideo) {
		DownRewardAd.subRemainCount(isVideo ? RewardVideoAd.LIVE_WP_REWARD : RewardVideoAd.IMAGE_REWARD);
	}

	public static void subDownCount(String url, int dataId, boolean isVideo) {
		DownRewardAd.subRemainCount(isVideo ? RewardVideoAd.LIVE_WP_REWARD : RewardVideoAd.IMAGE_REWARD);
	}
}
