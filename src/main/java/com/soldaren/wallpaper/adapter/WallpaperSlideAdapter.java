/*
 * Supplies MyImageSlider pages from a MelnodexList of BaseData and mixes in ad pages from an
 * optional WallpaperDrawAd. The page count, the ad-position check and the data lookup all ask the
 * same drawAd with a second argument of 1, so they agree on where the ads sit. With no drawAd, the
 * base list behaviour is used unchanged.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.ad.drawad.WallpaperDrawAd;
import com.soldaren.wallpaper.ad.AbsListAd;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.detail.old.MyImageSlider;

public class WallpaperSlideAdapter extends MyImageSlider.SliderAdapter<BaseData> {
	private WallpaperDrawAd drawAd;

	public WallpaperSlideAdapter(Activity context, MelnodexList<BaseData> adapterData, WallpaperDrawAd drawAd) {
		super(context, adapterData);
		this.drawAd = drawAd;
	}

	@Override
	public int getListSize() {
		if (drawAd != null) {
			// The page count is the data count plus the number of ads drawAd places among that
			// many items.
			return super.getListSize() + drawAd.getAdCount(mData.getListSize(), 1);
		} else {
			return super.getListSize();
		}
	}

	@Override
	public boolean isAdPos(int position) {
		AbsListAd ad = drawAd;
		return (ad != null) && ad.isAdPos(position, 1);
	}

	@Override
	public void showAd(int position, ViewGroup adContainer) {
		drawAd.convert(mActivity, adContainer, position);
	}


	@Override
	public void loadImage(int adapterPosition, ImageView imageView) {
	}

	@Override
	public BaseData getListData(int position) {
		AbsListAd ad = drawAd;
		if (ad == null) {
			return super.getListData(position);
		}
		if (ad.isAdPos(position, 1)) {
			// ad positions carry no data item
			return null;
		} else {
			// Maps a page to its data index by subtracting the ads before it: if frontAdNum gives
			// 2 for page 7, item 5 is shown.
			return mData.getListData(position - drawAd.frontAdNum(position, 1));
		}
	}

	@Override
	protected void onPageSelect(ViewHolder holder, BaseData curData, int adapterPosition) {

	}
}
