/*
 * Home-screen section that shows up to four circles in a two-column grid under a title, with a
 * "more" link. The constructor inflates the layout, wires clicks and hides the first child, then
 * starts a CirclesList load. The load's success callback passes the list to setData for cached and
 * fresh results alike. setData shows the title and fills the grid when the list is non-empty, and
 * hides the title otherwise. Tapping a card opens that circle's detail page.
 */
package com.soldaren.wallpaper.ui.circles.view;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.SimpleDDListListener;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CirclesList;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.CirclesActivity;
import com.soldaren.wallpaper.ui.circles.CirclesDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CirclesHomeView extends FrameLayout {
	
	private HomeSubjectAdapter adapter;
	
	public CirclesHomeView(@NonNull Context context) {
		this(context, null);
	}
	
	public CirclesHomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CirclesHomeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.wallpaperdd_view_circles_home_layout, this);
		initViews();
		// Runs after initViews because the success callback calls setData, which relies on the
		// adapter created there.
		loadData();
	}
	
	private void initViews() {
		RecyclerView rv = findViewById(R.id.circles_recycler_view);
		rv.setHasFixedSize(true);
		// Nested scrolling is disabled so the grid does not consume scroll gestures inside an
		// enclosing scrolling container.
		rv.setNestedScrollingEnabled(false);
		rv.setLayoutManager(new FixGridLayoutManager(getContext(), 2));
		
		// Created without data; items arrive later through setNewData.
		adapter = new HomeSubjectAdapter(ActivityUtils.getActivityByContext(getContext()), null);
		rv.setAdapter(adapter);
		adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
			if (CommonUtils.isFastClick()) {
				return;
			}
			
			Activity appActivity = ActivityUtils.getActivityByContext(getContext());
			if (appActivity == null || adapter == null) {
				return;
			}
			
			// The item is looked up at click time, so it reflects the list last passed to
			// setNewData.
			CirclesData itemData = adapter.getItem(position);
			if (itemData != null) {
				BaseUmengEvent.logClickListItem("话题广场");
				UmengEvent.logCirclesGroundListClick(itemData.getId(), itemData.getName());
				CirclesDetailActivity.start(appActivity, itemData);
			}
		});
		
		findViewById(R.id.more_view).setOnClickListener(v -> {
			if (CommonUtils.isFastClick()) {
				return;
			}
			
			Activity appActivity = ActivityUtils.getActivityByContext(getContext());
			if (appActivity != null) {
				CirclesActivity.start(appActivity, false);
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CIRCLES_GROUND_ALL_CLICK");
			}
		});

		// 初始化不显示
		View titleLayout = getChildAt(0);
		if (titleLayout != null) {
			titleLayout.setVisibility(GONE);
		}
	}
	
	public void setData(CirclesList data) {
		// A null list or a size of zero or less only hides the title; grid items that were set
		// earlier are not cleared.
		if (data == null || data.getListSize() <= 0) {
			// 没有数据就不显示View
			View titleLayout = getChildAt(0);
			if (titleLayout != null && titleLayout.getVisibility() != GONE) {
				titleLayout.setVisibility(GONE);
			}
		} else {
			// 有数据就显示View
			View titleLayout = getChildAt(0);
			if (titleLayout != null && titleLayout.getVisibility() != VISIBLE) {
				titleLayout.setVisibility(VISIBLE);
			}
			
			if (this.adapter != null) {
				// 最多显示4个
				this.adapter.setNewData(data.getData().subList(0, Math.min(4, data.getData().size())));
			}
		}
	}

	private void loadData() {
		CirclesList listData = new CirclesList(999999964);
		listData.addListener(new SimpleDDListListener() {
			@Override
			protected void onSuccess(MelnodexList list, boolean isCache) {
				super.onSuccess(list, isCache);
				// Only CirclesList results reach setData; any other list type is ignored.
				if (list instanceof CirclesList) {
					setData((CirclesList) list);
				}
			}
		});
		listData.retrieveData();
	}
	
	private static class HomeSubjectAdapter extends BaseQuickAdapter<CirclesData, BaseViewHolder> {
		/**
		 * Held weakly so the adapter does not keep the Activity reachable; once the Activity is
		 * collected, image loading is skipped but the text is still bound.
		 */
		private WeakReference<Activity> activityRef = null;
		
		public HomeSubjectAdapter(Activity activity, List<CirclesData> data) {
			super(R.layout.wallpaperdd_item_home_subject, data);
			this.activityRef = new WeakReference<>(activity);
		}
		
		@Override
		protected void convert(BaseViewHolder helper, CirclesData itemData) {
			if (itemData == null) {
				return;
			}
			
			helper.setText(R.id.name_tv, itemData.getName());
			helper.setText(R.id.desc_tv, String.format("%1$s人参与", ConvertUtils.convertToWCount(itemData.getParticipator())));
			
			if (this.activityRef != null && this.activityRef.get() != null) {
				GlideImageLoader.bindImage(activityRef.get(), itemData.getIcon(),
						(ImageView) helper.getView(R.id.pic_iv), CommonUtils.getListRadius());
			}
		}
	}
}
