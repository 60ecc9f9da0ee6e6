/*
 * A list-backed pager adapter that builds each page from a ViewHolder for that position and keeps
 * removed holders in a pool by view type for reuse. It registers its own ListPageSwitchListener,
 * which turns preload and select events into onPagePreload and onPageSelect calls with the holder
 * and list item. If an event arrives before the page's holder exists, the position is kept in a
 * pending field, and instantiateItem delivers the call once it creates that page. Subclasses
 * supply onPageSelect and either a layout id or getLayoutId.
 */
package com.soldaren.common.ui.view.hvviewpager;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述: 横向分页封装
 */

public abstract class ListHVPagerAdapter<T> extends HVPagerAdapter {
	/**
	 * 在ViewPager中，item位置对应的ViewType
	 */
	public static final int ITEM_TYPE_ITEM = Integer.MAX_VALUE - 1;
	private static final String TAG = "ListHVPagerAdapter";
	protected Activity mActivity;
	protected AdapterData<T> mData;
	protected int mLayoutId;
	/**
	 * Registered on the base adapter in the constructor and removed by destroy().
	 */
	private ListPageSwitchListener pageSwitchListener;
	/**
	 * 存储当前位置对应的viewHolder
	 */
	private SparseArray<ViewHolder> holders = new SparseArray<>();
	/**
	 * 按viewType回收的viewHolder
	 */
	private SparseArray<List<ViewHolder>> recycledHolders = new SparseArray<>();
	/**
	 * Positions whose preload arrived before a holder existed; instantiateItem removes one entry
	 * when it delivers the call.
	 */
	private List<Integer> pendingPreloadPositions = new ArrayList<>();
	/**
	 * 等待选中回调的位置
	 */
	private Integer pendingSelectPosition = null;

	public ListHVPagerAdapter(Activity activity, @NonNull AdapterData<T> data) {
		this(activity, data, 0);
	}

	/**
	 * A layoutId of 0 is accepted here, but onCreateViewHolder throws unless getLayoutId returns a
	 * positive id.
	 */
	public ListHVPagerAdapter(Activity activity, @NonNull AdapterData<T> data, int layoutId) {
		mActivity = activity;
		mData = data;
		mLayoutId = layoutId;
		pageSwitchListener = new ListPageSwitchListener();
		addOnPageSwitchListener(pageSwitchListener);
	}

	/**
	 * After this, preload and select events no longer reach onPagePreload or onPageSelect.
	 */
	public void destroy() {
		if (pageSwitchListener != null) {
			removeOnPageSwitchListener(pageSwitchListener);
		}
	}

	/**
	 * 销毁页面，并回收其viewHolder
	 *
	 * @param container
	 * @param position
	 * @param object
	 */
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// onPageDestroy is called before the holder joins the pool, so a subclass can release the
		// page's state before it is reused.
		container.removeView((View) object);
		ViewHolder holder = holders.get(position);
		holders.remove(position);
		onPageDestroy(holder, getListData(position), position);
		// The holder goes back to the pool of the type for this position, where instantiateItem
		// can take it.
		int itemViewType = getItemViewType(position);
		List<ViewHolder> viewHolders = recycledHolders.get(itemViewType);
		if (viewHolders == null) {
			viewHolders = new ArrayList<>();
			recycledHolders.put(itemViewType, viewHolders);
		}
		viewHolders.add(holder);
	}

	@Override
	public int getCount() {
		return mData.getListSize();
	}

	/**
	 * 通过位置，获取类型
	 *
	 * @param position
	 * @return
	 */
	protected int getItemViewType(int position) {
		return ITEM_TYPE_ITEM;
	}

	/**
	 * 通过itemType，获取布局类型
	 *
	 * @param viewType
	 * @return 布局
	 */
	protected int getLayoutId(int viewType) {
		return mLayoutId;
	}

	protected T getListData(int position) {
		return mData.getListData(position);
	}

	public int getListSize() {
		return mData.getListSize();
	}


	/**
	 * 创建页面，优先复用已回收的viewHolder
	 *
	 * @param container
	 * @param position
	 * @return
	 */
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Each view type has its own list; one holder is inflated only when the list is empty, and
		// the last one is taken (LIFO).
		int itemViewType = getItemViewType(position);
		List<ViewHolder> viewHolders = recycledHolders.get(itemViewType);
		if (viewHolders == null) {
			viewHolders = new ArrayList<>();
			recycledHolders.put(itemViewType, viewHolders);
		}
		if (viewHolders.isEmpty()) {
			viewHolders.add(onCreateViewHolder(container, itemViewType));
		}
		ViewHolder holder = viewHolders.get(viewHolders.size() - 1);
		viewHolders.remove(viewHolders.size() - 1);
		holders.put(position, holder);
		if (pendingPreloadPositions.contains(position)) {
			// Uses Integer.valueOf so the list removes the matching value, not the element at that
			// index.
			pendingPreloadPositions.remove(Integer.valueOf(position));
			onPagePreload(holder, getListData(position), position);
		}
		// Handles a selection made before this page existed; e.g. selecting page 5 before its view
		// is built delivers onPageSelect here.
		if (pendingSelectPosition != null && pendingSelectPosition == position) {
			pendingSelectPosition = null;
			onPageSelect(holder, getListData(position), position);
		}
		container.addView(holder.getConvertView());
		return holder.getConvertView();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
		// instantiateItem returns the convert view itself, so identity is enough.
		return view == o;
	}

	protected ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		int layoutId = getLayoutId(viewType);
		// A non-positive id would not inflate, so it is rejected here.
		if (layoutId <= 0) {
			throw new IllegalArgumentException("layoutId can not be null");
		}
		return ViewHolder.createViewHolder(parent.getContext(), parent, layoutId);
	}

	protected void onPageDestroy(ViewHolder holder, T item, int position) {

	}

	protected void onPagePreload(ViewHolder holder, T item, int position) {

	}

	protected abstract void onPageSelect(ViewHolder holder, T item, int position);

	public class ListPageSwitchListener extends HVPagerAdapter.OnPageSwitchListener {

		@Override
		public void onPageDestroy(int position) {
		}

		@Override
		public void onPagePreload(int position) {
			// When no holder exists yet, the position is queued and instantiateItem delivers the
			// preload.
			if (holders == null) {
				return;
			}

			ViewHolder viewHolder = holders.get(position);
			if (viewHolder == null) {
				pendingPreloadPositions.add(position);
			} else {
				ListHVPagerAdapter.this.onPagePreload(viewHolder, getListData(position), position);
			}
		}

		@Override
		public void onPageSelected(int oldPosition, int position) {
			if (holders == null) {
				return;
			}

			ViewHolder viewHolder = holders.get(position);
			if (viewHolder == null) {
				// Only one selection waits at a time; a later selection before the page exists
				// replaces it.
				pendingSelectPosition = position;
			} else {
				pendingSelectPosition = null;
				ListHVPagerAdapter.this.onPageSelect(viewHolder, getListData(position), position);
			}
		}
	}
}
