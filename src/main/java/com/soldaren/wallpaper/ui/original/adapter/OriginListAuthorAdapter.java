/*
 * Supplies a single-item block of the original list page that holds a horizontal RecyclerView of
 * recommended authors. The constructor fixes an item width from the screen width. On the first
 * bind, the inner OriginAuthorAdapter is built from originData's authors and given a click
 * listener that opens the tapped author's detail page and logs the click. Later binds reuse that
 * inner adapter.
 */
package com.soldaren.wallpaper.ui.original.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.OriginData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 原创列表页面-推荐作者列表部分
 */
public class OriginListAuthorAdapter extends VLayoutDelegateAdapter {
	/**
	 * Subtracted once from the screen width when itemWidth is computed.
	 */
	public static final int LAYOUT_HELP_LEFT_RIGHT_PADDING = (int) DensityUtils.dp2px(12);
	
	private OriginAuthorAdapter authorAdapter;
	private OriginData originData;
	
	/**
	 * Pixel width of each inner author item, passed to OriginAuthorAdapter.
	 */
	int itemWidth;
	
	/**
	 * 获取推荐作者列表
	 * @param context context
	 * @param layoutHelper LayoutHelper
	 * @param viewTypeKey view类型key值
	 * @param originData originData
	 */
	public OriginListAuthorAdapter(Activity context, LayoutHelper layoutHelper, int viewTypeKey, OriginData originData) {
		// A count of 1 makes this block one row that holds the whole inner list.
		super(context, layoutHelper, R.layout.wallpaperdd_view_origin_type_author, 1, viewTypeKey);
		// 宽度依照屏宽确定
		itemWidth = (int) (((ScreenUtils.getScreenWidth() - LAYOUT_HELP_LEFT_RIGHT_PADDING - 3 * DensityUtils.dp2px(20)) / 4.95));
		this.originData = originData;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		RecyclerView recyclerView = holder.getView(R.id.list_rv);
		// The inner adapter, layout manager and listener are set only on the first bind, so later
		// binds add no second listener and keep the authors list taken then.
		if(authorAdapter == null) {
			authorAdapter = new OriginAuthorAdapter(originData.getAuthors(), itemWidth);
			recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
			recyclerView.setAdapter(authorAdapter);
			// item点击事件监听
			authorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					// 点击过快默认第一次有效
					if(CommonUtils.isFastClick()) { return;}
					// 检测数据可用性
					if(originData != null && originData.getAuthors() != null && originData.getAuthors().size() > position) {
						// The size check above keeps this index within the current authors list,
						// even if it changed after binding.
						UserData authorData = originData.getAuthors().get(position);
						// The page is not opened and no click is logged once CommonUtils.isDestroy
						// reports the Activity gone.
						if(authorData != null && !CommonUtils.isDestroy(mActivity)) {
							// 跳转到个人页面
							UserDetailActivity.start(mActivity, authorData);
							// 作者栏点击打点
							UmengEvent.logOriginalListClick("author", authorData.getSuid());
						}
					}
				}
			});
		}
	}
}
