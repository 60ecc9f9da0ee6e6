/*
 * Abstract base for a banner ad. Subclasses supply the ad source, id and view and implement
 * loading and teardown. The base only stores one listener, which callers set and read.
 */
package com.soldaren.common.ad.bannerad;

import android.view.View;

import com.soldaren.common.ad.EAdSource;

public abstract class IBannerAdData {
	private IBannerAdListener adViewListener;

	public abstract EAdSource getAdSource();

	public abstract String getAdId();

	/**
	 * 获取view
	 */
	public abstract View getView();

	/**
	 * 加载数据
	 */
	public abstract void loadData();

	/**
	 * 销毁
	 */
	public abstract void destory();

	public IBannerAdListener getAdViewListener() {
		return adViewListener;
	}

	public void setAdViewListener(IBannerAdListener adViewListener) {
		this.adViewListener = adViewListener;
	}
}
