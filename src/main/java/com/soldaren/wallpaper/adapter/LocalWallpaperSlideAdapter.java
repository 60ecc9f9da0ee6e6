/*
 * Shows a MelnodexList of BaseData items as slider pages, using the list and paging behaviour of
 * MyImageSlider.SliderAdapter. Its image-loading and page-selection hooks leave the image view and
 * holder as they are.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.detail.old.MyImageSlider;

public class LocalWallpaperSlideAdapter extends MyImageSlider.SliderAdapter<BaseData> {
	private static final String TAG = "LocalWallpaperSlideAdapter";

	public LocalWallpaperSlideAdapter(Activity context, MelnodexList<BaseData> adapterData) {
		super(context, adapterData);
	}

	@Override
	public void loadImage(int adapterPosition, ImageView imageView) {

	}

	@Override
	protected void onPageSelect(ViewHolder holder, BaseData curData, int adapterPosition) {

	}
}
