/*
 * Binds VideoData items into grid cells showing a thumbnail, name, optional uploader avatar,
 * original and new badges and a view count. The thumbnail URL is kept as the image view's tag, so
 * rebinding the same URL skips reloading the image while every other field is still redrawn.
 * hideNewIcon and hideDownloadCount are read at bind time, so changes affect only cells bound
 * afterwards. With two columns the avatar is enlarged and the title text made smaller.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

public class VideoListAdapter extends CommonAdapter<BaseData> {
	public static final int ITEM_SPACING = 1;
	private static final String LOG_TAG = "VideoListAdapter";

	private IUserHeadClickListener userHeadClickListener;

	private boolean hideNewIcon = false;

	private boolean hideDownloadCount = false;

	public VideoListAdapter(Activity activity, WallpaperList datas) {
		super(activity, datas, R.layout.wallpaperdd_item_video_list);
	}

	public void setHideDownloadCount(boolean hideDownloadCount) {
		this.hideDownloadCount = hideDownloadCount;
	}

	public void setHideNewIcon(boolean hideNewIcon) {
		this.hideNewIcon = hideNewIcon;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		this.userHeadClickListener = listener;
	}

	@Override
	protected void convert(ViewHolder holder, BaseData data, int position) {
		DDLog.d(LOG_TAG, "bindVideoViewHolder：position = " + position);
		if (!(data instanceof VideoData)) {
			return;
		}
		VideoData videoData = (VideoData) data;

		TextView nameTV = (TextView) holder.getView(R.id.title_tv);
		ImageView userHeadIv = (ImageView) holder.getView(R.id.user_pic_iv);
		ImageView picIv = (ImageView) holder.getView(R.id.pic_iv);

		// Only the thumbnail load is skipped when the same thumbnail URL is already bound; the
		// other fields of that item are always redrawn.
		boolean sameThumb = picIv.getTag() != null && picIv.getTag().equals(videoData.thumb_url);
		if (sameThumb) {
			DDLog.d(LOG_TAG, "相同的tag position = " + position);
		}
		// 保存缩略图地址，相同时跳过重复加载图片
		picIv.setTag(videoData.thumb_url);

		nameTV.setText(videoData.getName());
		// A non-positive suid hides both the avatar and fill_view; otherwise both show, with the
		// avatar starting from the default icon.
		if (videoData.suid <= 0) {
			holder.setVisible(R.id.fill_view, false);
			holder.setVisible(R.id.user_pic_iv, false);
		} else {
			holder.setVisible(R.id.fill_view, true);
			holder.setVisible(R.id.user_pic_iv, true);
			holder.setImageResource(R.id.user_pic_iv, R.drawable.wallpaperdd_default_user_icon);
			ImageLoaderUtils.displayImage(videoData.user_pic_url, (ImageView) holder.getView(R.id.user_pic_iv));
		}

		// 头像设置
		holder.setOnClickListener(R.id.user_pic_iv, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (userHeadClickListener != null) {
					userHeadClickListener.onUserHeadClick(mActivity, videoData.getUserData());
				}
			}
		});

		holder.setVisible(R.id.origin_logo_iv, videoData.original);
		// The new badge needs isnew equal to 1 and hideNewIcon unset.
		holder.setVisible(R.id.new_iv, (videoData.isnew == 1) && !hideNewIcon);

		TextView downloadNum = (TextView)holder.getView(R.id.download_num_tv);
		// Both branches set the height explicitly because a recycled cell may still carry the
		// other setting.
		if (hideDownloadCount) {
			ViewGroup.LayoutParams params = downloadNum.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// 高度为0，所以没有空出来
			params.height = 0;
			downloadNum.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = downloadNum.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			downloadNum.setLayoutParams(params);
		}

		int count = videoData.view_count;
		// A zero view count is replaced by a value derived from position, e.g. position 100 gives
		// 11700 % 10000 = 1700.
		if (count == 0) {
			count = position*117 % 10000;	// 没有浏览量时，用position生成一个数值
		}
		downloadNum.setText(ConvertUtils.convertToWCount(count));

		ViewGroup.LayoutParams params = picIv.getLayoutParams();
		// 关系到item的高度
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Spacing is subtracted once per gap between columns: with width 1080, dip2px(1) = 3 and 2
		// columns, (1080 - 3) / 2 is about 538, and dividing by 0.656 gives roughly 820 after the
		// cast.
		params.height = (int) (((ScreenUtils.getScreenWidth() - CommonUtils.dip2px(ITEM_SPACING) * (getSpanCount() - 1)) / getSpanCount()) / 0.656f);
		picIv.setLayoutParams(params);
		if (getSpanCount() == 2) {
			ViewGroup.LayoutParams userPicParams = userHeadIv.getLayoutParams();
			// Avatar size and margin change only when its layout params support margins; other
			// column counts keep whatever the layout or a previous bind left.
			if (userPicParams instanceof ViewGroup.MarginLayoutParams) {
				userPicParams.height = userPicParams.width = CommonUtils.dip2px(40);
				((ViewGroup.MarginLayoutParams) userPicParams).bottomMargin = CommonUtils.dip2px(10);
				userHeadIv.setLayoutParams(userPicParams);
			}
			nameTV.setTextSize(12);
		}
		// The image load comes after the layout size is set and is skipped when the tag already
		// held this URL.
		if (!sameThumb) {
			ImageLoaderUtils.displayListImage(videoData.thumb_url, picIv);
		}
	}
}
