/*
 * Adds a one-item bottom block to a vlayout list, using a linear helper, layout
 * wallpaperdd_view_topic_type_bottom and an item count of 1. Its "more topic" text opens
 * TopicCollActivity. The topicId given at construction is kept only to tag the click event.
 */
package com.soldaren.wallpaper.ui.topic.adapter;

import android.app.Activity;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.topic.TopicCollActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

public class TopicListBottomAdapter extends VLayoutDelegateAdapter {
    private final String topicId;

    public TopicListBottomAdapter(Activity activity, int type, String topicId) {
        super(activity, new LinearLayoutHelper(), R.layout.wallpaperdd_view_topic_type_bottom, 1, type);
        this.topicId = topicId;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);


        holder.setOnClickListener(R.id.more_topic_tv, v -> {
            // Taps that CommonUtils.isFastClick flags stop here, before both navigation and
            // logging.
            if (CommonUtils.isFastClick()) {
                return;
            }
            TopicCollActivity.start(mActivity);
            // When StringUtils.isEmpty reports the id empty, the collection screen still opens,
            // but no click event is logged.
            if (!StringUtils.isEmpty(topicId)) {
                UmengEvent.logTopicMoreTopicClick(topicId);
            }
        });

    }
}
