/*
 * Binds topic-collection rows in a vlayout list. The constructor hands the shared CommonVLAdapter
 * the topic item layout together with the caller's layout helper, item count, view type and data
 * source. The base class then calls convert for each visible position. convert fills in the name,
 * the view count, the video and picture counts, and loads the header picture with rounded corners.
 */
package com.soldaren.wallpaper.adapter.common;

import android.app.Activity;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.Locale;

public class CommonListTopicAdapter extends CommonVLAdapter<BaseData> {

	public CommonListTopicAdapter(Activity activity,
								  LayoutHelper layoutHelper,
								  int itemCount,
								  int viewTypeItem,
								  @NonNull AdapterData<BaseData> adapterData) {
		super(activity,
				layoutHelper,
				R.layout.wallpaperdd_item_common_type_topic,
				itemCount,
				viewTypeItem,
				adapterData);
	}

	/**
	 * Only TopicCollData items are bound; any other BaseData returns before any of the holder's
	 * views are set.
	 */
	@Override
	protected void convert(ViewHolder holder,
						   BaseData item,
						   int pos) {
		if (!(item instanceof TopicCollData)) {
			return;
		}
		TopicCollData data = (TopicCollData) item;

		holder.setText(R.id.topic_name_tv, item.getName());
		holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(data.getViewcnt()));
		// Counts are formatted with the device's default locale, so 12 videos show as "视频 12" with
		// that locale's digits; the picture label below follows the same rule.
		holder.setText(R.id.video_count_tv, String.format(Locale.getDefault(), "视频 %d", data.getVideo_cnt()));
		holder.setText(R.id.pic_count_tv, String.format(Locale.getDefault(), "图片 %d", data.getPic_cnt()));

		// mActivity comes from the base class, and the radius from CommonUtils is applied to the
		// header image.
		GlideImageLoader.bindImage(mActivity, data.getHeader_pic(),
				(ImageView)holder.getView(R.id.topic_head_iv), CommonUtils.getListRadius());
	}
}
