/*
 * Binds the label names in a filter drop-down and marks the row at selectPos as selected;
 * setSelectPos changes that row and rebinds the whole list.
 */
package com.soldaren.wallpaper.ui.category.adapter;

import android.app.Activity;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CategoryLabelList;
import com.soldaren.wallpaper.model.reqeust.CategoryLabelData;

/**
 * 描述：多功能（分类标签）筛选弹窗列表适配器
 */

public class CategoryDropMenuAdapter extends CommonAdapter<CategoryLabelData> {

    /**
     * Row 0 is marked until setSelectPos is called.
     */
    private int selectPos = 0;

    public CategoryDropMenuAdapter(Activity activity, CategoryLabelList list) {
        super(activity, list, R.layout.wallpaperdd_category_detail_menu_list_item);
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, CategoryLabelData item, int position) {
        // A null item returns before any setter runs, so its recycled view keeps the text and
        // state of its last bind.
        if (item == null) {
            return;
        }

        holder.setSelected(R.id.text, position == selectPos);
        holder.setText(R.id.text, item.getName());
    }
}
