/*
 * Supplies a layout section whose view holds a horizontal RecyclerView of the topic's related
 * circles. The inner list is set up on the first bind only, and a tap opens that circle's group
 * page after a fast-click guard and an analytics log. RelatedCirclesListAdapter binds each
 * circle's icon, name and participant count.
 */
package com.soldaren.wallpaper.ui.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.topic.TopicListData;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;

public class TopicListCirclesAdapter extends VLayoutDelegateAdapter {
    /**
     * May be null, in which case binding only does the base work and the inner list stays empty.
     */
    private final TopicListData topicData;

    public TopicListCirclesAdapter(Activity activity, LayoutHelper layoutHelper, int identifier, TopicListData topicData) {
        super(activity, layoutHelper, R.layout.wallpaperdd_view_topic_type_circles, 1, identifier);
        this.topicData = topicData;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (topicData == null) {
            return;
        }

        final RecyclerView listView = (RecyclerView) holder.getView(R.id.list_rv);

        // Running setup only when the adapter is not yet a RelatedCirclesListAdapter keeps rebinds
        // from stacking item decorations and replacing the adapter.
        if (!(listView.getAdapter() instanceof RelatedCirclesListAdapter)) {
            listView.setHasFixedSize(true);
            // 设置列表为横向滚动
            listView.setLayoutManager(new FixLinearLayoutManager(mActivity,
                    RecyclerView.HORIZONTAL, false));
            final int padding = TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING;
            // The same padding from TopicConstant is passed for all three spacing values.
            listView.addItemDecoration(new LinearItemDecoration(padding, padding, padding));
            RelatedCirclesListAdapter adapter = new RelatedCirclesListAdapter(mActivity, topicData.getCircles());
            listView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps too close together are ignored.
                    if (CommonUtils.isFastClick()) {
                        return;
                    }

                    if (topicData != null && topicData.getCircles() != null &&
                            (topicData.getCircles().size() > position)) {
                        CirclesData circlesData = (CirclesData) topicData.getCircles().get(position);
                        if (circlesData != null) {
                            UmengEvent.logTopicRelatedCirclesClick(circlesData.getId(), circlesData.getName());
                            RouterManger.circlesGroup(mActivity, circlesData);
                        }
                    }
                }
            });
        }
    }

    public static class RelatedCirclesListAdapter extends BaseQuickAdapter<CirclesData, BaseViewHolder> {
        private Context context = null;

        public RelatedCirclesListAdapter(Context context, @Nullable List<CirclesData> data) {
            super(R.layout.wallpaperdd_item_topic_related_circles, data);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, CirclesData item) {
            if (item == null) {
                return;
            }

            // The icon is drawn with the shared list corner radius.
            GlideImageLoader.bindImage(context, item.getIcon(), (ImageView) holder.getView(R.id.circles_iv),
                    CommonUtils.getListRadius());
            holder.setText(R.id.circles_name_tv, item.getName());
            // Shows the participant count, formatted by convertToWCount, followed by "人参与".
            holder.setText(R.id.circles_desc_tv, String.format("%1$s人参与",
                    ConvertUtils.convertToWCount(item.getParticipator())));
        }
    }
}
