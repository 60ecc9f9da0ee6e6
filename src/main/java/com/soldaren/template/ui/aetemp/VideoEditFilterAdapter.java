/*
 * Binds filter entries to list cells, showing each preview bitmap fetched from the cache by
 * position and marking a single selected cell. A click on a different cell moves the selection
 * highlight and reports the position and filter to the listener; clicking the selected cell does
 * nothing.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lansosdk.videoeditor.FilterLibrary;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.template.R;

import java.util.List;

public class VideoEditFilterAdapter extends CommonAdapter<VideoEditFilterAdapter.FilterInfo> {
	private IBitmapCache bitmapCache;
	/**
	 * Starts at 0, so the first filter shows as selected before any click.
	 */
	private int selectedPosition = 0;
	/**
	 * Cell currently marked selected, so the old highlight can be cleared when another cell is
	 * clicked.
	 */
	private View selectedView;
	private OnFilterSelectListener selectListener;

	public VideoEditFilterAdapter(Activity activity, IBitmapCache cache, List<FilterInfo> filterInfos) {
		super(activity, new AdapterListData(filterInfos), R.layout.template_item_ae_temp_edit_filter);
		bitmapCache = cache;
	}

	public void setOnFilterSelectListener(OnFilterSelectListener listener) {
		selectListener = listener;
	}

	private void onFilterClicked(ViewHolder holder, FilterInfo filterInfo, View v) {
		if (selectedPosition == holder.getAdapterPosition()) {
			return;
		}

		selectedPosition = holder.getAdapterPosition();
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		v.setSelected(true);
		selectedView = v;

		if (selectListener != null) {
			selectListener.onFilterSelect(selectedPosition, filterInfo);
		}
	}

	@Override
	protected void convert(ViewHolder holder, FilterInfo filterInfo, int position) {
		// The cache is looked up by adapter position, so its order must match the order of the
		// filter list.
		Bitmap bitmap = bitmapCache.get(position);
		if (bitmap != null) {
			ImageView imageView = holder.getView(R.id.image_iv);
			imageView.setImageBitmap(bitmap);
		}

		View parent = holder.getConvertView();
		// Views are recycled, so the selected state is set or cleared on every bind and
		// selectedView follows whichever cell now shows the selected position.
		if (selectedPosition == position) {
			parent.setSelected(true);
			selectedView = parent;
		} else {
			parent.setSelected(false);
		}
		// Position is read from the holder at click time rather than captured, so it reflects the
		// holder's current place in the list.
		parent.setOnClickListener(v -> onFilterClicked(holder, filterInfo, v));
	}

	public static class FilterInfo {
		public FilterLibrary.FilterType filterType;
		public String name;

		public FilterInfo(String name, FilterLibrary.FilterType filterType) {
			this.filterType = filterType;
			this.name = name;
		}
	}

	public interface OnFilterSelectListener {
		void onFilterSelect(int position, FilterInfo filterInfo);
	}
}
