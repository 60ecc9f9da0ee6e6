// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here): callbacks for drag-to-reorder in BaseItemDraggableAdapter.
package com.chad.library.adapter.base.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemDragListener {
    /** pos is the data position when the drag starts. */
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** from/to are data positions; the item has already been moved in the data list. */
    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    /** pos is the data position where the item was dropped. */
    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
