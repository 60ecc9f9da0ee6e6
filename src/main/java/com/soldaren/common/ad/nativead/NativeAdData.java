/*
 * Native ad data holding display fields (title, description, icon, image URLs and size, button
 * text, download flag, data type) that are filled in through setters. It can also wrap a
 * NativeUnifiedADData or a TTFeedAd, chosen by the constructor. Bidding results, video binding and
 * lifecycle calls are forwarded to whichever SDK object is present, and do nothing otherwise.
 * Instances compare by eCPM, so sorting a list puts the highest-paying ad first. Subclasses
 * implement view registration for clicks and impressions, and the video listener.
 */
package com.soldaren.common.ad.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;

import java.util.List;

public abstract class NativeAdData extends AdData implements Comparable<NativeAdData> {
	/**
	 * At most one of these two is set, by the constructor chosen; with the plain constructor both
	 * stay null.
	 */
	private TTFeedAd ttFeedAd = null;
	private NativeUnifiedADData nativeUnifiedAd = null;
	
	private List<String> imageUrlList;
	private boolean downloadApp;
	private int imageWidth;
	private int imageHeight;
	private String icon;
	private String title;
	private String desc;
	private String source;
	private String buttonText;
	/**
	 * Only the plain constructor defaults this to IMAGE; the SDK-wrapping constructors leave it
	 * null until setAdDataType is called.
	 */
	private EAdDataType adDataType;
	
	public NativeAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId) {
		super(adSource, cpmType, sdkCodeId);
		adDataType = EAdDataType.IMAGE;
	}
	
	public NativeAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId, NativeUnifiedADData nativeUnifiedADData) {
		super(adSource, cpmType, sdkCodeId);
		nativeUnifiedAd = nativeUnifiedADData;
	}
	
	public NativeAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId, TTFeedAd ttFeedAd) {
		super(adSource, cpmType, sdkCodeId);
		this.ttFeedAd = ttFeedAd;
	}
	
	public abstract void registerViewForInteraction(Activity activity, @NonNull ViewGroup parent, @NonNull View view,
												    AdInteractionListener listener);
	
	public abstract void setVideoAdListener(IVideoAdListener listener);
	
	/**
	 * Default for ads with no separate video view; subclasses may override it.
	 */
	public View getAdVideoView() {
		return null;
	}
	
	public void bindMediaView(MediaView mediaView) {
		// Only a NativeUnifiedADData whose pattern type is 2 is bound; a TTFeedAd, or any other
		// pattern type, leaves the MediaView untouched.
		if (nativeUnifiedAd != null && nativeUnifiedAd.getAdPatternType() == 2) {
			// 如果广告类型是视频，需要绑定视频控件
			VideoOption option = new VideoOption.Builder()
					.setAutoPlayPolicy(0) // 自动播放策略
					.setAutoPlayMuted(true) // 自动播放时为静音
					.setNeedCoverImage(true) // 需要封面图
					.setNeedProgressBar(true) // 需要进度条
					.setEnableDetailPage(true) // 是否启用内置的视频广告页
					.setEnableUserControl(false)// 是否允许用户操作控制播放行为，true：用户可进行播放控制；false：用户点击无效。
					.build();
			// No media listener is attached, since the third argument is null.
			nativeUnifiedAd.bindMediaView(mediaView, option, null);
		}
	}
	
	@Override
	public void sendLossNotification(int ecpm) {
		if (!isBidding()) {
			return;
		}
		// Only bidding ads report, and the loss price is doubled, so an ecpm of 80 is sent as 160.
		if (nativeUnifiedAd != null) {
			nativeUnifiedAd.sendLossNotification(ecpm*2, 1, "");
		} else if (ttFeedAd != null) {
			ttFeedAd.loss((double) (ecpm*2), "102", "");
		}
	}
	
	@Override
	public void sendWinNotification() {
		if (!isBidding()) {
			return;
		}
		if (nativeUnifiedAd != null) {
			nativeUnifiedAd.sendWinNotification(getECpm());
		} else if (ttFeedAd != null) {
			// Both the win price and the set price use this ad's own eCPM as a double.
			ttFeedAd.win((double) getECpm());
			ttFeedAd.setPrice((double) getECpm());
		}
	}
	
	@Override
	public void onDestroy() {
		// Only the unified object receives destroy and resume here; a TTFeedAd gets no lifecycle
		// forwarding.
		if (nativeUnifiedAd != null) {
			nativeUnifiedAd.destroy();
		}
	}
	
	@Override
	public void onResume() {
		if (nativeUnifiedAd != null) {
			nativeUnifiedAd.resume();
		}
	}
	
	@Override
	public int compareTo(NativeAdData another) {
		// The arguments are reversed to give descending order: with this ad at 300 and another at
		// 100, Long.compare(100, 300) is negative, so the 300 ad sorts first. Equal eCPMs compare
		// as 0.
		return Long.compare(another.getECpm(), getECpm());
	}
	
	public void setAdDataType(@NonNull EAdDataType adDataType) {
		this.adDataType = adDataType;
	}
	
	public EAdDataType getAdDataType() {
		return adDataType;
	}
	
	public void setDownloadApp(boolean downloadApp) {
		this.downloadApp = downloadApp;
	}
	
	/**
	 * The list reference is stored as given, so later changes the caller makes to it show through
	 * getImageUrlList.
	 */
	public void setImageUrlList(List<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}
	
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}
	
	public String getButtonText() {
		return buttonText;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	public List<String> getImageUrlList() {
		return imageUrlList;
	}
	
	public int getImageWidth() {
		return imageWidth;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isDownloadApp() {
		return downloadApp;
	}
	
	/**
	 * Callbacks that registerViewForInteraction implementations report to: an impression, a click
	 * on the ad view, and a creative click.
	 */
	public interface AdInteractionListener {
		void onAdShow();
		
		void onAdClicked(View view);
		
		void onAdCreativeClick(View view);
	}
}
