/*
 * Shows a user's media items as thumbnails in a BaseQuickAdapter list. For each BaseData item,
 * convert picks the thumbnail URL by the item's concrete type and loads it through
 * GlideImageLoader with the shared list corner radius. It shows the video badge only for
 * VideoData.
 */
package com.soldaren.wallpaper.ui.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class MineMediaListAdapter extends BaseQuickAdapter<BaseData, BaseViewHolder> {

	private Context context;

	public MineMediaListAdapter(Context context, @Nullable List<BaseData> data) {
		super(R.layout.wallpaperdd_item_mine_media_list, data);
		this.context = context;
	}

	@Override
	protected void convert(BaseViewHolder helper, BaseData item) {
		if (item==null) {
			return;
		}
		// Items that are neither VideoData nor WallpaperData keep the empty URL and get no badge.
		boolean isVideo = false;
		String imageUrl = "";
		if (item instanceof VideoData) {
			isVideo = true;
			imageUrl = ((VideoData)item).thumb_url;
		} else if (item instanceof WallpaperData) {
			imageUrl = ((WallpaperData)item).thumblink;
		}
		GlideImageLoader.bindImage(context, imageUrl, (ImageView) helper.getView(R.id.image_iv),
				CommonUtils.getListRadius());
		// The badge visibility is set on every bind, because a reused holder may still show the
		// previous item's badge.
		helper.setVisible(R.id.video_logo_iv, isVideo);

	}
}
