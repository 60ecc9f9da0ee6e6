/*
 * Thumbnail tile for a list item that shows the image, badges for new, original and video content,
 * and a check overlay in edit mode. convert chooses the badges and image URL from the concrete
 * data type, updateCheckState toggles the overlay, and every visibility change goes through one
 * helper.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

public class CommonMediaView extends RelativeLayout {
	private ImageView imageView;
	private ImageView checkImage;
	private View markBackground;
	private ImageView newLogo;
	private ImageView videoLogo;
	private ImageView originLogo;

	public CommonMediaView(Context context) {
		this(context, null);
	}

	public CommonMediaView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		View.inflate(context, R.layout.wallpaperdd_view_topic_type_media, this);
		initViews();
	}

	private void initViews() {
		imageView = findViewById(R.id.image_iv);
		checkImage = findViewById(R.id.check_iv);
		markBackground = findViewById(R.id.mark_bg_fl);
		newLogo = findViewById(R.id.new_iv);
		videoLogo = findViewById(R.id.video_logo_iv);
		originLogo = findViewById(R.id.origin_logo_iv);
	}

	/**
	 * Null views are skipped, and visibility is set only when it differs; hiding uses GONE, so a
	 * view that is already INVISIBLE stays INVISIBLE.
	 */
	private void setViewVisible(View view, boolean visible) {
		if (view == null) {
			return;
		}

		if (visible) {
			if (view.getVisibility() != VISIBLE) {
				view.setVisibility(VISIBLE);
			}
		} else {
			if (view.getVisibility() == VISIBLE) {
				view.setVisibility(GONE);
			}
		}
	}

	public void convert(BaseData data) {
		if (data instanceof VideoData) {
			// Video data marks new content with the int 1, while wallpaper data uses a boolean.
			setViewVisible(newLogo, ((VideoData) data).isnew == 1);
			setViewVisible(originLogo, ((VideoData) data).original);
			setViewVisible(videoLogo, true);

			GlideImageLoader.bindImage(getContext(), ((VideoData) data).thumb_url, imageView, CommonUtils.getListRadius());
		} else if (data instanceof WallpaperData) {
			setViewVisible(newLogo, ((WallpaperData) data).isnew);
			setViewVisible(originLogo, ((WallpaperData) data).original);
			setViewVisible(videoLogo, false);

			GlideImageLoader.bindImage(getContext(), ((WallpaperData) data).thumblink, imageView, CommonUtils.getListRadius());
		}
	}

	public void setNewLogoVisible(boolean visible) {
		setViewVisible(newLogo, visible);
	}

	public void updateCheckState(boolean editMode, boolean checked) {
		// Outside edit mode the checked flag is ignored and both overlay views are hidden.
		if (!editMode) {
			setViewVisible(markBackground, false);
			setViewVisible(checkImage, false);
			return;
		}

		// The check mark's look follows its selected state.
		checkImage.setSelected(checked);
		setViewVisible(markBackground, true);
		setViewVisible(checkImage, true);
	}
}
