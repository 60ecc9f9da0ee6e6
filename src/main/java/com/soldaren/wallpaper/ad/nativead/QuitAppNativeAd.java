/*
 * Shows a native ad inside a wrapper as the quit-app prompt. It inherits the loading-ad tuning and
 * pipeline from VideoLoadingNativeAd, but replaces both the on/off check and the rendering, and
 * has no countdown or loading animation. showFeedAd fills a reused layout with the description,
 * first image and source logo, then registers the container for show and click stats tagged
 * "quit_ad". Tapping close clears the wrapper and sets a static flag, so isShowAd returns false
 * for every instance for the rest of the process.
 */
package com.soldaren.wallpaper.ad.nativead;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.utils.Utils;
import com.soldaren.wallpaper.view.NativeAdContainer;

public class QuitAppNativeAd extends VideoLoadingNativeAd {
	/**
	 * 用户关闭过退出广告后置为true，之后不再展示（所有实例共享）
	 */
	private static boolean adClosed = false;

	public QuitAppNativeAd(String page) {
		super(page);
	}

	@Override
	public boolean isShowAd() {
		// All four conditions must hold, and the quit ad is off unless the server sets
		// quit_streamad_enable to 1.
		return getServiceConfigInt("quit_streamad_enable", 0) == 1
				&& !AdStrategy.shouldHideAd(getAdNameId())
				&& !AdFree.isFreeAd("native_free_ad")
				&& !adClosed;
	}

	@Override
	protected void showFeedAd(Activity activity, ViewGroup wrapper, int idx, NativeAdData adData) {
		if (adData == null) {
			return;
		}
		View adView;
		// Inflates only into an empty wrapper. Otherwise the first child is treated as the layout
		// from an earlier call and rebound, so repeated calls never stack views.
		if (wrapper.getChildCount() == 0) {
			adView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_native_ad_quit_app, wrapper, false);
			wrapper.removeAllViews();
			wrapper.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			adView = wrapper.getChildAt(0);
		}

		ImageView adLogo = adView.findViewById(R.id.ad_logo_iv);
		ImageView closeIv = adView.findViewById(R.id.ad_close_iv);
		TextView quiteAdTips = adView.findViewById(R.id.quit_ad_tips);
		ImageView quitAdImg = adView.findViewById(R.id.quit_ad_image);
		LinearLayout adClickTip = adView.findViewById(R.id.ad_click_tip_ll);
		RelativeLayout clickContainer = adView.findViewById(R.id.ad_container_rl);
		NativeAdContainer nativeAdContainer = adView.findViewById(R.id.native_ad_container);

		if (!StringUtils.isEmpty(adData.getDesc())) {
			String desc = adData.getDesc();
			// The " (广告)" suffix marks the text as an ad, and only the description part is bolded.
			// An empty description skips this block and leaves whatever text was there before.
			String renderDesc = desc + " (广告)";
			SpannableString span = new SpannableString(renderDesc);
			try {
				// renderDesc starts with desc, so indexOf returns 0 and the span covers [0,
				// desc.length()). For desc "Hi" characters 0 to 2 are bold and the suffix stays
				// plain.
				span.setSpan(new StyleSpan(Typeface.BOLD), renderDesc.indexOf(desc), renderDesc.indexOf(desc) + desc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				//忽略无效的span范围
			}
			quiteAdTips.setText(span);
		}
		if (adData.getImageUrlList() != null && adData.getImageUrlList().size() >= 1) {
			GlideImageLoader.bindImage(activity, adData.getImageUrlList().get(0), quitAdImg);
		}
		NativeAdView.setAdLogo(adLogo, adData.getAdSource());
		closeIv.setVisibility(View.VISIBLE);
		// Setting the shared flag here is what hides the quit ad for all later isShowAd checks,
		// not just this wrapper.
		closeIv.setOnClickListener(v -> {
			adClosed = true;
			wrapper.removeAllViews();
		});

		// In limit mode both the close icon and the click tip are passed to addDispatcherView.
		// Nothing is cleared in the other branch.
		if (AdStrategy.isLimitAd()) {
			adClickTip.setVisibility(View.VISIBLE);
			nativeAdContainer.addDispatcherView(closeIv);
			nativeAdContainer.addDispatcherView(adClickTip);
		} else {
			adClickTip.setVisibility(View.GONE);
		}

		adData.registerViewForInteraction(activity, nativeAdContainer, clickContainer, new NativeAdData.AdInteractionListener() {
			@Override
			public void onAdShow() {
				Utils.logAdStat(adData.getAdSource(), "show", clickContainer, adData.getAdPosId(), mPage, "quit_ad");
			}

			@Override
			public void onAdClicked(View view) {
				Utils.logAdStat(adData.getAdSource(), "click", clickContainer, adData.getAdPosId(), mPage, "quit_ad");
			}

			@Override
			public void onAdCreativeClick(View view) {
				Utils.logAdStat(adData.getAdSource(), "click", clickContainer, adData.getAdPosId(), mPage, "quit_ad");
			}
		});

	}

	/**
	 * Returns null instead of the screen-based size the parent computes.
	 */
	@Override
	public AdSize getAdSize() {
		return null;
	}

	@Override
	public boolean isShowLeftEndPadding() {
		return false;
	}
}
