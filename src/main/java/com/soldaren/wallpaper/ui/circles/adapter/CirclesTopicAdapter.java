/*
 * Binds topic rows with a name, view, video and picture counts and a header image, and opens the
 * topic detail screen when a row's content view is tapped. Repeated taps are filtered through
 * CommonUtils.isFastClick before the detail screen is started with the circles page source.
 */
package com.soldaren.wallpaper.ui.circles.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.Locale;

/**
 * 话题列表，显示在搜索界面
 *
 */
public class CirclesTopicAdapter extends CommonAdapter<TopicCollData> {
    public CirclesTopicAdapter(Activity activity, AdapterData<TopicCollData> data) {
        super(activity, data, R.layout.wallpaperdd_view_search_complex_type_topic);
    }

    private void openTopicDetail(TopicCollData data, View view) {
        // Returns without opening anything when isFastClick returns true, so a quick double tap
        // starts only one detail screen.
        if (CommonUtils.isFastClick()) {
            return;
        }
        TopicDetailActivity.start(mActivity, data.getId(), data.getName(), TopicConstant.PAGE_SRC_CIRCLES);
    }

    @Override
    protected void convert(ViewHolder holder, TopicCollData data, int position) {
        if (data == null) {
            return;
        }
        holder.setText(R.id.topic_name_tv, data.getName());
        // The view count goes through convertToWCount, while the video and picture counts are
        // printed as plain integers in the default locale.
        holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(data.getViewcnt()));
        holder.setText(R.id.video_count_tv, String.format(Locale.getDefault(), "视频 %d", data.getVideo_cnt()));
        holder.setText(R.id.pic_count_tv, String.format(Locale.getDefault(), "图片 %d", data.getPic_cnt()));

        GlideImageLoader.bindImage(mActivity, data.getHeader_pic(),
                (ImageView) holder.getView(R.id.topic_head_iv), CommonUtils.getListRadius());

        // The listener is replaced on every bind, so a reused row opens the topic it currently
        // shows.
        holder.setOnClickListener(R.id.content_view, v -> openTopicDetail(data, v));
    }
}
