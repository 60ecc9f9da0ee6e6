package com.soldaren.ui.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.DDList;

/**
 * A DDList shown as picture rows (ItemRowView); subclasses fill a row from their item type.
 */
abstract class RowListAdapter extends BaseListAdapter {
    private final Activity activity;
    private DDList list;

    RowListAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /** Fills the row from the item (any type; rows of another type stay as they are). */
    abstract void bind(ItemRowView row, Object item);

    @Override
    public void setList(DDList list) {
        this.list = list;
    }

    @Override
    public void setCurPos(int curPos) {
    }

    @Override
    public void setInPlay(boolean inPlay) {
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemRowView row = convertView instanceof ItemRowView ? (ItemRowView) convertView : new ItemRowView(activity);
        bind(row, getItem(position));
        return row;
    }
}
