package com.soldaren.common.advertisement.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.soldaren.common.ad.EAdDataType;
import com.soldaren.common.ad.EAdSource;

import java.util.List;

/**
 * Older native ad model, used by the older ad utils (advertisement.adutil.TTAdUtil,
 * ad.adutil.DuoMobGDTAdUtil). Each util builds an anonymous subclass around one SDK ad and fills
 * the display fields through the setters. Media binding and destroy do nothing unless the
 * subclass overrides them.
 */
public abstract class NativeAdData {
	private List<String> imageUrlList;
	private boolean downloadApp;
	private int imageWidth;
	private int imageHeight;
	private String icon;
	private String title;
	private String desc;
	private String source;
	private String buttonText;
	private EAdDataType adDataType;
	private String adPosId;
	private EAdSource adSource;

	public abstract Bitmap getAdLogo();

	public abstract void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull View clickView,
													AdInteractionListener listener);

	public abstract void onResume();

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public View getAdVideoView() {
		return null;
	}

	public void bindMediaView(MediaView mediaView) {
	}

	public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener) {
	}

	public void onDestroy() {
	}

	public void setAdDataType(@NonNull EAdDataType adDataType) {
		this.adDataType = adDataType;
	}

	public void setDownloadApp(boolean downloadApp) {
		this.downloadApp = downloadApp;
	}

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

	public void setAdPosId(String adPosId) {
		this.adPosId = adPosId;
	}

	public void setAdSource(EAdSource adSource) {
		this.adSource = adSource;
	}

	public interface AdInteractionListener {
		void onAdShow();

		void onAdClicked(View view);

		void onAdCreativeClick(View view);
	}
}
