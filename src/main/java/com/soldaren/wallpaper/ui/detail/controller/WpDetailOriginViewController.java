/*
 * Drives the unlock panel for the original, watermark-free wallpaper on the detail screen,
 * offering two routes: watching a rewarded ad or spending an ad-free count. Both click handlers
 * check, in order, the listener's isCanClick veto, a fast-click guard and login before doing
 * anything. The ad route shows a loading popup, plays the ad and calls requestUnlock(false) when
 * it closes. The privilege route calls requestUnlock(true) or offers to open the coin shop.
 * requestUnlock reports the unlock to the server and, on success, records the resource id,
 * notifies originListener and deducts a free count where one was used. initView must run before
 * initListener, and onDestroy drops the popup, the listener and the ad.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.rewardad.OriginalRewardAd;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserOriginWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailOriginListener;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.popup.OriginUnlockLoadingPopup;

public class WpDetailOriginViewController extends WpDetailBaseViewController {
	private static final String TAG = "WpDetailOriginViewController";

	/**
	 * Container shown and hidden by setVisible, and disabled while the ad flow is starting.
	 */
	private LinearLayout unlockSelectLayout;
	private LinearLayout unlockByAdLayout, unlockByPrivilegeLayout;
	/**
	 * Created lazily in startAdUnlock and reused until dismissUnlockLoading or onDestroy clears
	 * the reference.
	 */
	private OriginUnlockLoadingPopup unlockLoadingPopup;

	private IWpDetailOriginListener originListener;
	/**
	 * Created on the first ad unlock and reused for later ones.
	 */
	private OriginalRewardAd originalRewardAd;

	public WpDetailOriginViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
		super(context, viewMode, listener);
	}

	@Override
	public void initView(View rootView) {
		// initListener and setVisible use these fields, so this must run first with a root that
		// contains all three ids.
		unlockSelectLayout = (LinearLayout) rootView.findViewById(R.id.original_unlock_select_ll);
		unlockByAdLayout = (LinearLayout) rootView.findViewById(R.id.origin_unlock_by_ad_ll);
		unlockByPrivilegeLayout = (LinearLayout) rootView.findViewById(R.id.origin_unlock_by_privilege_ll);
	}

	@Override
	public void initListener() {
		unlockByAdLayout.setOnClickListener(new UnlockByAdClickListener());
		unlockByPrivilegeLayout.setOnClickListener(new PrivilegeUnlockClickListener());
	}

	@Override
	public void updateView() {

	}

	/**
	 * True only while a popup exists and is showing, between startAdUnlock and the ad showing or
	 * failing or the server replying.
	 */
	public boolean isUnlockLoading() {
		return unlockLoadingPopup != null && unlockLoadingPopup.isShowing();
	}

	@Override
	public void onDestroy() {
		if (unlockLoadingPopup != null) {
			if (unlockLoadingPopup.isShowing()) {
				unlockLoadingPopup.dismiss();
			}
			unlockLoadingPopup = null;
		}

		originListener = null;
		originalRewardAd = null;
	}

	@Override
	public void setVisible(boolean visible) {
		// 广告解锁按钮布局
		if (visible) {
			// Checking the current visibility stops the slide animation from replaying when the
			// panel is already in the requested state.
			if (unlockSelectLayout != null && unlockSelectLayout.getVisibility() != View.VISIBLE) {
				unlockSelectLayout.setAnimation(
						AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				unlockSelectLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (unlockSelectLayout != null && unlockSelectLayout.getVisibility() == View.VISIBLE) {
				unlockSelectLayout.setAnimation(
						AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				unlockSelectLayout.setVisibility(View.GONE);
			}
		}
	}

	public void setWpDetailOriginListener(IWpDetailOriginListener listener){
		originListener = listener;
	}

	/**
	 * The reference is cleared only when the popup was showing, so a hidden popup stays available
	 * for reuse.
	 */
	private void dismissUnlockLoading() {
		if (unlockLoadingPopup != null && unlockLoadingPopup.isShowing()) {
			unlockLoadingPopup.dismiss();
			unlockLoadingPopup = null;
		}
	}

	/**
	 * 开始广告解锁
	 */
	private void startAdUnlock() {
		//更新view状态
		unlockSelectLayout.setEnabled(false);
		// The container disabled above is re-enabled in each of the three ad callbacks below.
		if (unlockLoadingPopup == null) {
			unlockLoadingPopup = new OriginUnlockLoadingPopup(mActivity);
		}
		unlockLoadingPopup.show(mActivity);
		unlockLoadingPopup.loadingTip("即将进入视频广告");

		if (originalRewardAd == null) {
			originalRewardAd = new OriginalRewardAd();
		}
		// onAdShow and onAdFailed both re-enable the panel and hide the popup. onAdClose
		// re-enables the panel and then starts the unlock request.
		originalRewardAd.showRewardAd(mActivity, new OnRewardVerifyListener() {
			@Override
			public void onAdShow() {
				if (unlockSelectLayout != null) {
					unlockSelectLayout.setEnabled(true);
				}
				dismissUnlockLoading();
			}

			@Override
			public void onAdClose() {
				if (unlockSelectLayout != null) {
					unlockSelectLayout.setEnabled(true);
				}
				//看完视频后，更新view状态
				if (unlockLoadingPopup != null && unlockLoadingPopup.isShowing()) {
					// onAdShow normally dismisses the popup first, so this tip change applies only
					// if the popup is still showing.
					unlockLoadingPopup.loadingTip(isImageData() ? "正在解锁无水印原图，请稍等" : "正在解锁无水印视频，请稍等");
				}
				// false selects the ad route, so the request is sent with unlock type 100 and no
				// free count is deducted.
				requestUnlock(false);
				UmengEvent.logOriginalUnlockButtonClick("status", "ad_close");
			}

			@Override
			public void onAdFailed() {
				if (unlockSelectLayout != null) {
					unlockSelectLayout.setEnabled(true);
				}
				dismissUnlockLoading();
				UmengEvent.logOriginalUnlockButtonClick("status", "ad_failed");
			}
        });
	}

	private void requestUnlock(boolean useAdFree) {
		// The id is captured now so the reply can be compared with getResId(). If the user has
		// moved to another wallpaper, the list is still updated but the listener is not notified.
		final int resId = getResId();
		UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_start");
		// Type 103 is sent for the free-count route and 100 for the ad route, together with the
		// resource id and the video flag.
		int unlockType = useAdFree ? 103 : 100;
		AppDepend.Ins
				.provideDataManager()
				.logOriginUnlock(unlockType, resId, isVideoData())
				.enqueue(new HttpCallback<String>() {
					@Override
					public void onSuccess(ApiResponse<String> response) {
						dismissUnlockLoading();
						UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_success");
						// The id is added only if list 999999977 is registered as a
						// UserOriginWallpaperList; otherwise this step is skipped.
						MelnodexList wallpaperList = WallpaperListManager.getInstance().getWallpaperList(999999977);
						if (wallpaperList instanceof UserOriginWallpaperList){
							((UserOriginWallpaperList) wallpaperList).addData(resId);
						}

						if (resId == getResId() && originListener != null) {
							// 广告解锁成功后需要解锁原图播放
							originListener.onUnLockSuccess();
						}

						// 使用免广告次数
						if (useAdFree) {
							// The count is deducted only after the server confirms, so a failed
							// request does not use it up.
							AdFree.subFreeCount("origin_free_ad");
						}
					}

					@Override
					public void onFail(String errMsg, int errCode) {
						dismissUnlockLoading();
						DDLog.d(TAG, "errorCode == " + errCode + " errorMessage == " + errMsg);
						UmengEvent.logOriginalUnlockButtonClick("status", "log_unlock_failed");
						// The server's message is shown when it is non-empty; otherwise a generic
						// unlock-failed toast is shown.
						if (!StringUtils.isEmpty(errMsg)) {
							ToastUtils.showShort(errMsg);
						} else {
							ToastUtils.showShort("解锁失败");
						}
					}
				});
	}

	private class UnlockByAdClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With no listener set, this veto is skipped and the remaining checks decide alone.
			if (originListener != null && !originListener.isCanClick()){
				return;
			}

			if (CommonUtils.isFastClick()) {
				return;
			}

			UmengEvent.logOriginalUnlockButtonClick("id", String.valueOf(getResId()));
			UmengEvent.logOriginalUnlockButtonClick("status", "click_start");

			// A user who is not logged in is sent to the login screen and must tap again
			// afterwards.
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				UmengEvent.logOriginalUnlockButtonClick("status", "un_login");
				return;
			}
			UmengEvent.logOriginalUnlockButtonClick("status", "ad_start");
			startAdUnlock();
		}
	}

	private class PrivilegeUnlockClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (originListener != null && !originListener.isCanClick()){
				return;
			}

			if (CommonUtils.isFastClick()) {
				return;
			}

			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				return;
			}

			// With a free count, the unlock is requested at once without the loading popup.
			// Without one, the user is offered an exchange in the coin shop.
			if (AdFree.isFreeAd("origin_free_ad")) {
				UmengEvent.logOriginalUnlockPrivilegeClick("有下载劵");
				requestUnlock(true);
			} else {
				UmengEvent.logOriginalUnlockPrivilegeClick("无下载劵");
				UmengEvent.logOriginalUnlockPrivilegeDialog("show");

				// The dialog closes with back but not with an outside touch, and both buttons log
				// the choice before dismissing.
				new DDAlertDialog.Builder(mActivity)
						.setMessage("啊哦，没有足够的原创解锁劵，是否要去兑换原创解锁劵")
						.setCanceledOnTouchOutside(false)
						.setCancelable(true)
						.setLeftButton("放弃", dialog -> {
							UmengEvent.logOriginalUnlockPrivilegeDialog("cancel");
							dialog.dismiss();
						})
						.setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
						.setRightButton("兑换", dialog -> {
							UmengEvent.logOriginalUnlockPrivilegeDialog("confirm");
							CoinShopActivity.start(mActivity);
							dialog.dismiss();
						})
						.show();
			}
		}
	}
}
