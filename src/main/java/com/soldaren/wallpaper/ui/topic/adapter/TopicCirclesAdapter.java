/*
 * Shows a topic's related circles as one vlayout cell that holds a horizontal RecyclerView of
 * circle cards. The inner list is set up only on the first bind of a holder, which is detected by
 * the inner RecyclerView already having a RelatedCirclesListAdapter. Each card shows the circle
 * icon, its name and a formatted participant count. Tapping a card, after the fast-click guard,
 * logs an analytics event and opens that circle's detail screen. The inner adapter and the click
 * handler both read the same TopicData circle list.
 */
package com.soldaren.wallpaper.ui.topic.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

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
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.topic.TopicData;
import com.soldaren.wallpaper.ui.circles.CirclesDetailActivity;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;

public class TopicCirclesAdapter extends VLayoutDelegateAdapter {

	private TopicData topicData = null;

	public TopicCirclesAdapter(Activity activity, LayoutHelper layoutHelper, int offset, TopicData topicData) {
		super(activity, layoutHelper, R.layout.wallpaperdd_view_topic_type_circles, 1, offset);
		this.topicData = topicData;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		if (topicData == null) {
			return;
		}

		RecyclerView listRv = holder.getView(R.id.list_rv);
		// A rebound holder already carries the inner adapter, decoration and click handler, so
		// returning here keeps another item decoration from being stacked on each rebind.
		if (listRv.getAdapter() instanceof RelatedCirclesListAdapter) {
			return;
		}

		listRv.setHasFixedSize(true);
		listRv.setLayoutManager(new FixLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		int padding = TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING;
		listRv.addItemDecoration(new LinearItemDecoration(padding, padding, padding));
		RelatedCirclesListAdapter adapter = new RelatedCirclesListAdapter(mActivity, topicData.getCircles());
		listRv.setAdapter(adapter);

		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				if (CommonUtils.isFastClick()) {
					return;
				}

				// The list and the bounds are re-checked at click time, because the position comes
				// from the inner adapter while the topic's list may be null or shorter.
				if (topicData == null || topicData.getCircles() == null || topicData.getCircles().size() <= position) {
					return;
				}

				CirclesData data = topicData.getCircles().get(position);
				if (data != null) {
					UmengEvent.logTopicRelatedCirclesClick(data.getId(), data.getName());
					CirclesDetailActivity.start(mActivity, data);
				}
			}

		});
	}

	public static class RelatedCirclesListAdapter extends BaseQuickAdapter<CirclesData, BaseViewHolder> {

		private Context context = null;

		public RelatedCirclesListAdapter(Context context, @Nullable List<CirclesData> data) {
			super(R.layout.wallpaperdd_item_topic_related_circles, data);
			this.context = context;
		}

		@Override
		protected void convert(BaseViewHolder helper, CirclesData item) {
			if (item == null) {
				return;
			}

			// The icon is loaded with the shared list corner radius, so these cards match the
			// rounding of other lists.
			GlideImageLoader.bindImage(context, item.getIcon(), helper.getView(R.id.circles_iv),
					CommonUtils.getListRadius());
			helper.setText(R.id.circles_name_tv, item.getName());
			helper.setText(R.id.circles_desc_tv,
					String.format("%1$s人参与", ConvertUtils.convertToWCount(item.getParticipator())));
		}
	}
}
