/*
 * Binds music entries to list cells. The original, no-music and library types each get a fixed
 * background and centered icon, while every other type gets a default background and loads its
 * imageUrl through GlideImageLoader with center crop. The name text is set for every entry.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.template.R;

import java.util.List;

public class VideoEditMusicAdapter extends CommonAdapter<VideoEditMusicAdapter.MusicInfo> {
	private static final String TAG = "VideoEditMusicAdapter";
	/**
	 * Passed to GlideImageLoader so image loads are tied to this fragment.
	 */
	private Fragment fragment;

	public VideoEditMusicAdapter(Fragment fragment, Activity activity, List<MusicInfo> musicAssetsItemInfos) {
		super(activity, new AdapterListData(musicAssetsItemInfos), R.layout.template_item_ae_temp_edit_music);
		this.fragment = fragment;
	}

	@Override
	protected void convert(ViewHolder holder, MusicInfo assetsItemInfo, int position) {
		ImageView imageView = holder.getView(R.id.image_iv);
		// Each branch sets background, image and scale type, because recycled cells would
		// otherwise keep another entry's look.
		if (assetsItemInfo.type == MusicInfo.TYPE_ORIGINAL) {
			imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_raw_shape);
			imageView.setImageResource(R.drawable.template_item_ae_temp_edit_music_raw);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else if (assetsItemInfo.type == MusicInfo.TYPE_NO ) {
			imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_no_shape);
			imageView.setImageResource(R.drawable.template_item_ae_temp_edit_music_no);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else if (assetsItemInfo.type == MusicInfo.TYPE_ME) {
			imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_lib_shape);
			imageView.setImageResource(R.drawable.template_item_ae_temp_edit_music_lib);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			imageView.setBackgroundResource(R.drawable.template_ae_temp_edit_music_image_default_shape);
			GlideImageLoader.bindImage(fragment, assetsItemInfo.imageUrl, imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		holder.setText(R.id.name_tv, assetsItemInfo.name);
	}

	/**
	 * Entry data with three reserved type codes, 1 to 3; any other value takes the remote-image
	 * branch in convert.
	 */
	public static class MusicInfo {
		public static final int TYPE_ORIGINAL = 1;
		public static final int TYPE_NO = 2;
		public static final int TYPE_ME = 3;
		int type;
		String name;
		String musicPath;
		String imageUrl;

		public MusicInfo(int type, String name, String path, String url) {
			this.type = type;
			this.name = name;
			this.musicPath = path;
			this.imageUrl = url;
		}
	}
}
