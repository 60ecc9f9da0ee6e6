/*
 * Adapts a list of TabFragmentData into text rows and marks one row as selected. setSelectPos
 * stores the index and calls notifyDataSetChanged, so every row re-runs convert and the selected
 * flag moves to the new row.
 */
package com.soldaren.wallpaper.ui.main.adapter;

import android.app.Activity;

import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;

import java.util.List;

public class HomeTagMenuAdapter extends CommonAdapter<TabFragmentData> {

	/**
	 * Starts at the first row. The index is not range-checked, so a value outside the list marks
	 * no row.
	 */
	private int selectPos = 0;

	public HomeTagMenuAdapter(Activity act, List<TabFragmentData> tagList) {

		super(act, new AdapterListData(tagList), R.layout.wallpaperdd_category_detail_menu_list_item);
	}

	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
		this.notifyDataSetChanged();
	}

	@Override
	protected void convert(ViewHolder viewHolder, TabFragmentData item, int position) {
		// Null items are skipped, so their row is not rebound.
		if (item != null) {
			viewHolder.setSelected(R.id.text, position == selectPos);
			viewHolder.setText(R.id.text, item.getName());
			// Skin colors are looked up by key name and applied again on each bind.
			SkinManager.getInstance().setTextViewColor(viewHolder.getView(R.id.text), "more_tag_btn_text_normal_color");
			SkinManager.getInstance().setViewBackgroundDrawable(viewHolder.getView(R.id.text), "more_tag_btn_normal_bg_color");
		}
	}
}
