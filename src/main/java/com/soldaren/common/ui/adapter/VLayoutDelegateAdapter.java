/*
 * A vlayout section adapter that shows a set number of rows. Every row reports one view type and
 * is inflated from one layout resource, and the rows are placed by the LayoutHelper given to the
 * constructor. Binding does nothing here, so subclasses fill the rows. setItemCount only stores
 * the new count and sends no change notification.
 */
package com.soldaren.common.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

public class VLayoutDelegateAdapter extends DelegateAdapter.Adapter<ViewHolder> {
	protected Activity mActivity;
	private int itemCount = -1;
	private int layoutId = -1;
	private int viewType = -1;
	private LayoutHelper layoutHelper;

	protected VLayoutDelegateAdapter(Activity activity, LayoutHelper helper, int layoutId, int count, int viewType) {
		mActivity = activity;
		itemCount = count;
		layoutHelper = helper;
		this.layoutId = layoutId;
		this.viewType = viewType;
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return layoutHelper;
	}

	public void setItemCount(int count) {
		itemCount = count;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Only the view type this adapter reports is inflated, using the stored activity as the
		// inflater context. Any other type returns null.
		if (viewType == this.viewType) {
			return new ViewHolder(mActivity, LayoutInflater.from(mActivity).inflate(layoutId, parent, false));
		} else {
			return null;
		}
	}
}
