/*
 * Binds a menu of tab names and highlights one row as selected. setSelectPos stores the index and
 * rebinds every row, so the old highlight is cleared along with the new one being set.
 */
package com.soldaren.wallpaper.ui.circles.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;

public class CirclesMenuAdapter extends CommonAdapter<TabFragmentData> {
    /**
     * Starts at 0, so the first row is highlighted until setSelectPos is called; an index outside
     * the list highlights no row.
     */
    private int selectPos = 0;

    public CirclesMenuAdapter(Activity activity, AdapterData<TabFragmentData> data) {
        super(activity, data, R.layout.wallpaperdd_category_detail_menu_list_item);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, TabFragmentData data, int position) {
        holder.setSelected(R.id.text, position == selectPos);
        // Null data shows an empty name, while the selection state is still applied.
        holder.setText(R.id.text, data != null ? data.getName() : "");
    }
}
