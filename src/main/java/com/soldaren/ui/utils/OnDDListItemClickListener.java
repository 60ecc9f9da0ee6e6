package com.soldaren.ui.utils;

import android.widget.AdapterView;

import com.soldaren.base.bean.DDList;

/**
 * Click on an item of a DDList shown in a list view; it is told which list is shown.
 */
public interface OnDDListItemClickListener extends AdapterView.OnItemClickListener {
    void setList(DDList list);
}
