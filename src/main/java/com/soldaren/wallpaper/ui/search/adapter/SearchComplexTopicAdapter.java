/*
 * Binds the topic rows of the combined search result as a VLayout section sized from getTopics()
 * at construction. Each row shows the name, the view count, the video and picture counts, and the
 * header image. Tapping a row, debounced, logs the click and opens TopicDetailActivity with the
 * search page source.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.SearchComplexData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.Locale;

public class SearchComplexTopicAdapter extends VLayoutDelegateAdapter {
    private SearchComplexData searchData = null;

    public SearchComplexTopicAdapter(Activity activity, LayoutHelper helper, int offsetTotal,
                                     SearchComplexData data) {
        // The topic list size given to the base class fixes how many rows this section has.
        super(activity, helper, R.layout.wallpaperdd_view_search_complex_type_topic,
                data.getTopics().size(), offsetTotal);

        searchData = data;
    }

    private void onTopicClick(TopicCollData topicData, View view) {
        // Repeated quick taps are dropped, so only one detail page opens.
        if (CommonUtils.isFastClick()) {
            return;
        }

        // 统计一下
        UmengEvent.logSearchResultListClick("综合");

        TopicDetailActivity.start(mActivity, topicData.getId(), topicData.getName(),
                TopicConstant.PAGE_SRC_SEARCH);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (searchData == null
                || searchData.getTopics() == null) {
            return;
        }

        // There is no bounds check, so position must lie within getTopics().
        TopicCollData topic = searchData.getTopics().get(position);
        if (null == topic) {
            return;
        }

        holder.setText(R.id.topic_name_tv, topic.getName());

        holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(topic.getViewcnt()));

        String tempStr;
        // For a topic with 12 videos, this produces "视频 12".
        tempStr = String.format(Locale.getDefault(), "视频 %d", topic.getVideo_cnt());
        holder.setText(R.id.video_count_tv, tempStr);

        tempStr = String.format(Locale.getDefault(), "图片 %d", topic.getPic_cnt());
        holder.setText(R.id.pic_count_tv, tempStr);

        ImageView headIV = (ImageView) holder.getView(R.id.topic_head_iv);
        GlideImageLoader.bindImage(mActivity, topic.getHeader_pic(), headIV,
                CommonUtils.getListRadius());

        // Each bind gives the content view a listener bound to this row's topic.
        holder.setOnClickListener(R.id.content_view, v -> {
            onTopicClick(topic, v);
        });
    }
}
