/*
 * ListView adapter base over a List, where subclasses bind each item through convert. getView
 * inflates the layout for the position's view type when no recycled view exists and creates a
 * ViewHolder for it. On reuse it takes the holder from the recycled view's tag. It then passes the
 * item, holder, position and type to convert. setData swaps the list and asks the list view to
 * refresh.
 */
package com.soldaren.common.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soldaren.common.ui.adapter.ViewHolder;

import java.util.List;

public abstract class BaseLvAdapter<T> extends BaseAdapter {
	private Context context = null;
	private List<T> data = null;
	private LayoutInflater inflater = null;

	public BaseLvAdapter(Context context, List<T> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data != null ? data.size() : 0;
	}

	/**
	 * Returns null for a null list or an out-of-range position instead of throwing. Example: with
	 * 3 items, position 3 or -1 gives null.
	 */
	public T getData(int position) {
		if (data != null && position >= 0 && position < data.size()) {
			return data.get(position);
		}

		return null;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getData, this indexes the list directly, so a null list or a bad position throws.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// BaseAdapter's default type is 0, so a subclass that does not override this receives 0 in
		// both getLayoutId and convert.
		int layoutId = getItemViewType(position);

		if (convertView == null) {
			convertView = inflater.inflate(getLayoutId(layoutId), null);
			viewHolder = ViewHolder.createViewHolder(getContext(), convertView);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		convert(getData(position), viewHolder, position, layoutId);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	/**
	 * convert data to view
	 *
	 * @param viewHolder
	 *            view holder
	 * @param layoutId
	 *            the item view type, the same value passed to
	 *            <strong>getLayoutId(layoutId)</strong>
	 */
	protected abstract void convert(T data, ViewHolder viewHolder, int position, int layoutId);

	/**
	 * get layout resource id for the given item view type
	 */
	protected abstract int getLayoutId(int layoutId);

	public void setData(List<T> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public List<T> getData() {
		return this.data;
	}
}
