package com.soldaren.template.ui.base.callback;

/**
 * A list item was clicked.
 */
public interface ItemClickCallback {
    void onItemClick(int position);
}
