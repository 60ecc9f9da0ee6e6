/*
 * Binds wallpaper and video items into thumbnails with badges for new, original and video items.
 * Three constructors accept different list types; only the OriginWallpaperList one turns off the
 * original badge. notifyPayloadUpdateNewMessage sends a payload that makes the payload-aware
 * convert refresh just the new badge, while other updates go to the base class and the
 * three-argument convert binds the whole item.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.OriginWallpaperList;
import com.soldaren.wallpaper.list.SearchWallpaperListV2;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class WallpaperListAdapter extends CommonAdapter<BaseData> {
	private final static String PAYLOAD_UPDATE_NEW_MESSAGE = "payload_update_new_message";

	private boolean showOriginLogo = true;
	public WallpaperListAdapter(Activity activity, WallpaperList data) {
		super(activity, data, R.layout.wallpaperdd_item_video_list);
	}

	/**
	 * Sends the payload that the payload-aware convert recognises.
	 */
	public void notifyPayloadUpdateNewMessage(int position) {
		notifyDataItemChanged(position, PAYLOAD_UPDATE_NEW_MESSAGE);
	}
	public WallpaperListAdapter(Activity activity, SearchWallpaperListV2 data) {
		super(activity, data, R.layout.wallpaperdd_item_video_list);
	}

	@Override
	protected void convert(ViewHolder holder, BaseData item, int position, List<Object> payloads) {
		if (payloads != null && payloads.size() > 0) {
			// The first payload must be a String or the cast throws; a null payload simply does
			// not match.
			if (PAYLOAD_UPDATE_NEW_MESSAGE.equalsIgnoreCase((String) payloads.get(0))) {
				if (item instanceof VideoData) {
					// Videos store the new flag as an int where 1 means new, while wallpapers
					// store a boolean.
					holder.setVisible(R.id.new_iv, ((VideoData) item).isnew == 1);
				} else if (item instanceof WallpaperData) {
					holder.setVisible(R.id.new_iv, ((WallpaperData)item).isnew);
				}

				return;
			}
		}
		super.convert(holder, item, position, payloads);
	}

	public WallpaperListAdapter(Activity activity, OriginWallpaperList list) {
		super(activity, list, R.layout.wallpaperdd_item_video_list);
		// Items in an origin list never show the original badge, even when flagged original.
		this.showOriginLogo = false;
	}

	@Override
	protected void convert(ViewHolder holder, BaseData item, int position) {
		if (item == null) {
			return;
		}
		boolean isNew = false;
		boolean isOrigin = false ;
		boolean isVideo = false;
		String thumbUrl = null;

		if (item instanceof VideoData) {
			VideoData video = (VideoData) item;
			isNew = video.isnew == 1;
			isOrigin = video.original;
			isVideo = true;
			thumbUrl = video.thumb_url;
		} else if (item instanceof WallpaperData){
			WallpaperData wallpaper = (WallpaperData) item;
			isNew = wallpaper.isnew;
			isOrigin = wallpaper.original;
			thumbUrl = wallpaper.thumblink;
		} else {
			return;
		}
		holder.setVisible(R.id.origin_logo_iv, isOrigin && this.showOriginLogo);
		holder.setVisible(R.id.new_iv, isNew);
		holder.setVisible(R.id.video_logo_iv, isVideo);
		// The thumbnail is loaded with the list's corner radius from CommonUtils.
		GlideImageLoader.bindImage(mActivity, thumbUrl, (ImageView)holder.getView(R.id.image_iv),
				CommonUtils.getListRadius());
	}
}
