/*
 * Supplies a one-row title block for the original list page, chosen by titleType. Type 2 shows the
 * popular-authors title with a more link that logs an event and opens OriginAuthorActivity. Types
 * 4 and 3 show their titles with the more link hidden.
 */
package com.soldaren.wallpaper.ui.original.adapter;

import android.app.Activity;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.original.OriginAuthorActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 原创列表页面标题部分
 * title分三类：人气作者、原创壁纸、原创视频
 */
public class OriginListTitleAdapter extends VLayoutDelegateAdapter {
	/**
	 * Any value other than 2, 3 or 4 sets no text and leaves the more views as the layout has
	 * them.
	 */
	private int titleType;// title类型
	
	/**
	 * 获取原创页标题部分模块
	 * @param context 上下文
	 * @param viewTypeKey viewType key值
	 * @param titleType 标题类型：人气作者、原创壁纸、原创视频
	 */
	public OriginListTitleAdapter(Activity context, int viewTypeKey, int titleType) {
		super(context, new LinearLayoutHelper(), R.layout.wallpaperdd_view_origin_type_title, 1, viewTypeKey);
		this.titleType = titleType;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		switch (titleType) {
			case 2:// 人气作者栏
				holder.setText(R.id.title_tv, "人气作者");
				holder.setVisible(R.id.more_tv, true);
				holder.setVisible(R.id.more_view, true);
				// The click listener is set on every bind, replacing any earlier one on more_view.
				holder.setOnClickListener(R.id.more_view, v -> {
					// The Activity is checked at click time, so a tap after it is gone neither
					// logs nor opens anything.
					if(!CommonUtils.isDestroy(mActivity)) {
						// 打点-作者栏点击跳转
						StatisticsHelper.onEvent(mActivity, "EVENT_ORIGIN_LIST_AUTHOR_MORE_CLICK");
						OriginAuthorActivity.start(mActivity);
					}
				});
				break;
			case 4:// 原创壁纸栏
				holder.setText(R.id.title_tv, "原创壁纸");
				holder.setVisible(R.id.more_tv, false);
				holder.setVisible(R.id.more_view, false);
				break;
			case 3:// 原创视频栏
				holder.setText(R.id.title_tv, "原创视频");
				holder.setVisible(R.id.more_tv, false);
				holder.setVisible(R.id.more_view, false);
				break;
		}
	}
}
