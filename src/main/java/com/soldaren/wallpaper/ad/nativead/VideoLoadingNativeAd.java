/*
 * Shows a loading ad while a video loads. An ad picked by the base class pipeline is rendered as
 * an image or video with its description, a jumping loading text and a countdown, and lifecycle
 * events go to an IVideoLoadingAdListener. The ad ends in one of two ways: the countdown finishes
 * (dismiss calls onDismiss) or the user taps close (closeAd clears the container, stops the
 * countdown and calls forceClosed). Both paths then call addShowTimes, which counts the impression
 * only if the ad stayed up long enough since showStartTime. onDestroy stops the timer and the
 * animation and drops the cached views and the listener.
 */
package com.soldaren.wallpaper.ad.nativead;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.imageloader.SimpleLoadingListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.jumpingbeans.JumpingBeans;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.ad.utils.CountDownRunnable;
import com.soldaren.wallpaper.ad.utils.Utils;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.NativeAdContainer;

import java.util.List;

public class VideoLoadingNativeAd extends BaseNativeAd {
	private static final String TAG = "VideoLoadingNativeAd";

	private AdSize adSize = null;
	/**
	 * Holds the inflated loading-ad layout, created on the first show and reused until onDestroy.
	 */
	private ViewHolder viewHolder = null;
	private JumpingBeans jumpingBeans = null;
	private CountDownRunnable countDownRunnable = null;
	private IVideoLoadingAdListener listener = null;
	/**
	 * The ad most recently shown; closeAd and dismiss pass it to addShowTimes.
	 */
	private NativeAdData currentAd;
	/**
	 * 广告展示起始时间
	 */
	private long showStartTime;
	/**
	 * Read once at construction. When true, the top close frame replaces the close icon.
	 */
	private boolean mode2Enabled = false;

	public VideoLoadingNativeAd(String page) {
		super(page);
		mode2Enabled = AdUtilFactory.isMode2AdEnable();
	}

	/**
	 * The container is emptied and the countdown stopped. The listener then gets forceClosed
	 * rather than onDismiss, and the impression is checked for counting.
	 */
	private void closeAd(ViewGroup wrapper, View closeIv) {
		wrapper.removeAllViews();
		if (countDownRunnable != null) {
			countDownRunnable.stop();
		}
		if (listener != null) {
			listener.forceClosed();
		}
		addShowTimes(currentAd);
	}

	private void dismiss() {
		if (listener != null) {
			listener.onDismiss();
		}

		addShowTimes(currentAd);//如果展示时长够了，展示次数加1
	}

	//开始倒计时
	private void startCountDown(int defaultCntDown, TextView countDownTv) {
		countDownTv.setVisibility(View.GONE);

		if (countDownRunnable == null) {
			countDownRunnable = new CountDownRunnable();
			countDownRunnable.setCountDownListener(() -> {
				dismiss();
			});
		}
		countDownRunnable.stop();
		countDownRunnable.reset(defaultCntDown, countDownTv);
		countDownRunnable.start();
	}

	/**
	 * 启动文字跳动动画
	 */
	private void startJumpingText(TextView loadingTv) {
		// Built only on the first call, so the animation stays bound to the first TextView it was
		// given; the cached viewHolder normally supplies the same one.
		if (jumpingBeans == null) {
			jumpingBeans = JumpingBeans.with(loadingTv).
					makeTextJump(0, loadingTv.getText().length()).
					setIsWave(true)
					.setLoopDuration(1000)
					.build();
		}
	}

	@Override
	public AdSize getAdSize() {
		// Width is 4/5 of the screen, and height is the 16:9 media height of that width plus
		// 60.5dp, rounded. For a 1080px screen at density 3: width 864, media 486, plus about
		// 181px, giving about 667.
		if (adSize == null) {
			int screenWidth = ScreenUtils.getScreenWidth();
			int width = screenWidth * 4 / 5;
			int height = (int) (width * 720.0f / 1280.0f + DensityUtils.dp2px(60.5f) + 0.5f);
			adSize = new AdSize(width, height);
		}
		return adSize;
	}

	@Override
	protected int getAdValidTimes() {
		// Each tuning getter reads a server config key and falls back to the second argument when
		// no value is set.
		return getServiceConfigInt("loading_ad_valid_times", 2);
	}

	@Override
	protected int getBiddingBufferLen() {
		return getServiceConfigInt("loading_ad_bidding_buf_len", 2);
	}

	@Override
	protected int getAdInterval() {
		return 0;
	}

	@Override
	protected int getAdStartPos() {
		return 0;
	}

	@Override
	protected int getBufferLen() {
		return getServiceConfigInt("loading_ad_buf_len", 8);
	}

	@Override
	protected int getMaxFailCount() {
		return getServiceConfigInt("loading_ad_max_fail_cnt", 5);
	}

	@Override
	public int getAdNameId() {
		// Fixed id passed to AdStrategy.shouldHideAd in isShowAd.
		return 1005;
	}

	@Override
	protected List<NativeAdPosData> getNativeAdPosList() {
		return AdManager.getInstance().getVideoLoadingAdPosList();
	}

	@Override
	protected int getSilenceTime() {
		return getServiceConfigInt("loading_ad_silence_time", 10);//默认10
	}

	@Override
	protected boolean isPreload() {
		return getServiceConfigInt("loading_ad_preload", 1) == 1;
	}

	@Override
	protected boolean isPriorityFloor() {
		return getServiceConfigInt("loading_ad_priority_floor", 1) == 1;
	}

	@Override
	public boolean isShowAd() {
		// Off unless the server sets loading_ad_enable to 1.
		return getServiceConfigInt("loading_ad_enable", 0) == 1
				&& !AdStrategy.shouldHideAd(getAdNameId())
				&& !AdFree.isFreeAd("native_free_ad");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		showStartTime = 0;
		adSize = null;
		viewHolder = null;
		listener = null;

		// The callback is detached before the runnable is dropped, so a tick already underway
		// cannot call dismiss on a destroyed ad.
		if (countDownRunnable != null) {
			countDownRunnable.stop();
			countDownRunnable.setCountDownListener(null);
			countDownRunnable = null;
		}

		if (jumpingBeans != null) {
			jumpingBeans.stopJumping();
			jumpingBeans = null;
		}
	}

	public void setVideoLoadingAdListener(IVideoLoadingAdListener listener) {
		this.listener = listener;
	}

	// 旧版详情页使用的名称，同 setVideoLoadingAdListener
	public void setLoadingNativeAdListener(ILoadingAdListener listener) {
		setVideoLoadingAdListener(listener);
	}

	// 旧版详情页使用：在 adContainer 中展示第 position 页的加载广告，同 convert
	public void showNativeAd(Activity activity, ViewGroup adContainer, int position) {
		convert(activity, adContainer, position);
	}

	/**
	 * 旧版详情页使用的监听名，同 IVideoLoadingAdListener
	 */
	public interface ILoadingAdListener extends IVideoLoadingAdListener {
	}

	@Override
	protected void addShowTimes(NativeAdData adData) {
		// validDuration is in seconds, default 1, and 0 counts any display. Example: shown at
		// 10000ms elapsed and closed at 10800 with 1.0 gives 800 < 1000, so nothing is counted;
		// closed at 11200, showTimes goes up by one.
		if (showStartTime > 0) {
			float validDuration = ConvertUtils.convertToFloat(ServerConfig.getInstance().getConfig("loading_ad_valid_duration"), 1.0f);//默认1秒

			if (validDuration == 0 || (SystemClock.elapsedRealtime() - showStartTime >= validDuration * 1000)) {
				if (adData != null) {
					adData.setShowTimes(adData.getShowTimes() + 1);
				}
				DDLog.d(TAG, "展示时长够了，加展示次数");
			} else {
				DDLog.d(TAG, "展示时长不够");
			}
		}
		showStartTime = 0;
	}

	@Override
	protected void showFeedAd(Activity activity, ViewGroup adContainer, int idx, NativeAdData adData) {
		// A countdown of zero or less, or a disabled ad, tells the listener to dismiss at once, so
		// the caller never waits on an ad that won't appear.
		int defaultCntDown = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_duration"), 5);//默认5
		if (defaultCntDown <= 0 || !isShowAd()) {
			if (listener != null) {
				listener.onDismiss();
			}
			return;
		}

		UmengEvent.logVideoLoadingAdV2Log("机会");

		if (adData == null) {
			UmengEvent.logVideoLoadingAdV2Log("失败-数据为空");
			if (listener != null) {
				listener.onDismiss();
			}
			return;
		}
		// Even video ads must have a non-empty first image URL; if not, the failure is logged and
		// the ad dismissed.
		if (adData.getImageUrlList().size() == 0 || StringUtils.isEmpty(adData.getImageUrlList().get(0))) {
			UmengEvent.logVideoLoadingAdV2Log("失败-图片为空");
			UmengEvent.logVideoLoadingAdV2Log(adData, "失败-图片为空");
			if (listener != null) {
				listener.onDismiss();
			}
			return;
		}
		// Set before rendering, so a close at any later point is timed from here.
		currentAd = adData;
		showStartTime = SystemClock.elapsedRealtime();

		UmengEvent.logVideoLoadingAdV2Log("展示");
		UmengEvent.logVideoLoadingAdV2Log(adData, "展示");

		if (viewHolder == null) {
			viewHolder = ViewHolder.createViewHolder(activity, adContainer, R.layout.wallpaperdd_loading_native_ad);
		}
		TextView detailTextView = viewHolder.getView(R.id.detail_tv);
		ImageView closeIv = viewHolder.getView(R.id.close_iv);
		TextView loadingTv = viewHolder.getView(R.id.loading_tv);
		ImageView adLogo = viewHolder.getView(R.id.ad_logo_iv);
		View closeTopFl = viewHolder.getView(R.id.close_top_fl);
		ImageView adImageIv = viewHolder.getView(R.id.ad_image_iv);
		FrameLayout adVideoFl = viewHolder.getView(R.id.ad_video_fl);
		TextView cntDownTv = viewHolder.getView(R.id.count_down_tv);
		LinearLayout adClickTip = viewHolder.getView(R.id.ad_click_tip_ll);
		RelativeLayout clickContainer = viewHolder.getView(R.id.ad_container_rl);
		NativeAdContainer nativeAdContainer = viewHolder.getView(R.id.native_ad_container);

		// A View can have only one parent, so the video view is added only when unattached. The
		// frame is emptied first to drop an earlier video.
		if (adData.getAdDataType() == EAdDataType.VIDEO) {
			adImageIv.setVisibility(View.GONE);
			adVideoFl.setVisibility(View.VISIBLE);
			adVideoFl.removeAllViews();

			View videoView = adData.getAdVideoView();
			if (videoView != null && videoView.getParent() == null) {
				adVideoFl.addView(videoView);
			}
		} else {
			adImageIv.setVisibility(View.VISIBLE);
			adVideoFl.setVisibility(View.GONE);

			List<String> imgList = adData.getImageUrlList();
			if (imgList != null && imgList.size() > 0 && imgList.get(0) != null) {
				// Binds with the application context, and only failures are reported.
				GlideImageLoader.bindImage(BaseApplication.getContext(), imgList.get(0), adImageIv, null, new SimpleLoadingListener() {
					@Override
					public void onSuccess(String s) {

					}

					@Override
					public void onFail(String s, String s1) {
						UmengEvent.logVideoLoadingAdImageFailedLog(adData);
					}
				});
			}
		}

		detailTextView.setVisibility(View.VISIBLE);
		detailTextView.setText(adData.getDesc());

		if (mode2Enabled) {
			closeIv.setVisibility(View.GONE);
			closeTopFl.setVisibility(View.VISIBLE);
		} else {
			closeIv.setVisibility(View.VISIBLE);
			closeTopFl.setVisibility(View.GONE);
		}

		// The top frame forwards its click to closeIv, so both close controls end in closeAd.
		closeTopFl.setOnClickListener(view -> closeIv.performClick());
		closeIv.setOnClickListener(v -> closeAd(adContainer, v));

		NativeAdView.setAdLogo(adLogo, adData.getAdSource());

		// The holder's container is reused between shows, so outside limit mode its dispatcher
		// views are cleared to drop a click tip added earlier.
		if (AdStrategy.isLimitAd()) {
			adClickTip.setVisibility(View.VISIBLE);
			nativeAdContainer.addDispatcherView(adClickTip);
		} else {
			adClickTip.setVisibility(View.GONE);
			nativeAdContainer.clearDispatcherView();
		}
		// The container is emptied before the cached layout is attached.
		adContainer.removeAllViews();
		adContainer.addView(viewHolder.getConvertView());

		// Animation and countdown start before onShow, so the listener is notified only once the
		// ad is fully set up.
		startJumpingText(loadingTv);
		startCountDown(defaultCntDown, cntDownTv);

		if (listener != null) {
			listener.onShow();
		}

		// Registered against MainActivity.getInstance() rather than the activity argument, with
		// stats tagged "loading".
		adData.registerViewForInteraction(MainActivity.getInstance(), nativeAdContainer,
				clickContainer, new NativeAdData.AdInteractionListener() {
					@Override
					public void onAdShow() {
						Utils.logAdStat(adData.getAdSource(), "show", clickContainer, adData.getAdPosId(), mPage, "loading");
					}

					@Override
					public void onAdClicked(View view) {
						Utils.logAdStat(adData.getAdSource(), "click", clickContainer, adData.getAdPosId(), mPage, "loading");
					}

					@Override
					public void onAdCreativeClick(View view) {
						Utils.logAdStat(adData.getAdSource(), "click", clickContainer, adData.getAdPosId(), mPage, "loading");
					}
				});
	}

	/**
	 * onShow fires after the ad is rendered. onDismiss fires when the countdown ends or no ad can
	 * be shown.
	 */
	public interface IVideoLoadingAdListener {
		void onShow();

		void onDismiss();

		/**
		 * 强制关闭，比如点击关闭。不包括时间到了自动关闭
		 */
		void forceClosed();
	}
}
