/*
 * Binds each related topic to a card showing its header picture with the shared list corner
 * radius, its name, its view count passed through ConvertUtils.convertToWCount, and a line with
 * its video and picture counts.
 */
package com.soldaren.wallpaper.ui.circles.adapter;

import android.app.Activity;
import androidx.annotation.NonNull;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

public class RelatedTopicAdapter extends CommonAdapter<TopicCollData> {

	public RelatedTopicAdapter(Activity activity, @NonNull AdapterData<TopicCollData> listData) {
		super(activity, listData, R.layout.wallpaperdd_item_circles_related_topic);
	}

	@Override
	protected void convert(ViewHolder holder, TopicCollData itemData, int position) {
		// A null item returns early, so the reused views keep whatever they showed last.
		if (itemData == null) {
			return;
		}

		GlideImageLoader.bindImage(mActivity, itemData.getHeader_pic(),
				(ImageView) holder.getView(R.id.topic_iv), CommonUtils.getListRadius());

		holder.setText(R.id.topic_name_tv, itemData.getName());

		holder.setText(R.id.topic_hot_tv, ConvertUtils.convertToWCount(itemData.getViewcnt()));

		// The labels read "videos" and "pictures" and are filled positionally from getVideo_cnt
		// and getPic_cnt.
		holder.setText(R.id.topic_desc_tv, String.format("视频 %1$s  图片 %2$s",
				itemData.getVideo_cnt(), itemData.getPic_cnt()));
	}
}
