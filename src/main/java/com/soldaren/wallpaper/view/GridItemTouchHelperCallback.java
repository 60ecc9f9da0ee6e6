/*
 * Lets a RecyclerView that uses a GridLayoutManager reorder items by dragging, with swiping
 * disabled. The callback calls the adapter's hooks in order: onItemDragStart when a drag begins,
 * swapData and onItemDragMoving on each move, and onItemDragEnd when the item is released. The
 * nested adapter base class owns the data list and shifts items to follow the drag.
 */
package com.soldaren.wallpaper.view;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Desc: 长按拖动功能
 */
public class GridItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Payload sent with the range update during a move, so adapters can rebind only
     * position-dependent decorations through a partial bind.
     */
    public static final String PAYLOADS_UPDATE_DECORATION = "payloads_update_decoration";
    private GridDragableRecyclerViewAdapter adapter;

    public GridItemTouchHelperCallback(GridDragableRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemDragEnd(viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed in all four directions only under a GridLayoutManager, subclasses
        // included. Any other layout manager gets 0, which disables dragging. Swipe flags are
        // always 0.
        return makeMovementFlags(recyclerView.getLayoutManager() instanceof GridLayoutManager ? (ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder target) {
        int fromPosition = from.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (adapter != null && adapter.swapData(fromPosition, toPosition)) {
            adapter.notifyItemMoved(fromPosition, toPosition);
            // Every item between the two positions changes its index. Example: a move from 2 to 5
            // refreshes 4 items starting at 2.
            int start = Math.min(fromPosition, toPosition);
            int count = Math.abs(fromPosition - toPosition) + 1;
            adapter.notifyItemRangeChanged(start, count, PAYLOADS_UPDATE_DECORATION);
            adapter.onItemDragMoving(from, target);
            return true;
        }
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            adapter.onItemDragStart(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Never called in practice, because getMovementFlags gives no swipe directions.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }


    public abstract static class GridDragableRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, D> extends RecyclerView.Adapter<VH> {
        protected List<D> mData;

        /**
         * A null list becomes an empty one. A given list is kept as is, so drags reorder the
         * caller's list.
         */
        public GridDragableRecyclerViewAdapter(List<D> data) {
            if (null == data) {
                data = new ArrayList<>();
            }
            this.mData = data;
        }

        protected boolean swapData(int fromPos, int toPos) {
            // Returns false and leaves the list untouched when either position is greater than the
            // list size.
            if (mData.size() >= fromPos && mData.size() >= toPos) {
                //采用for循环将fromPosition到toPosition之间的数据逐个相邻互换
                if (fromPos < toPos) {
                    // Adjacent swaps shift the range by one instead of exchanging two items, which
                    // matches notifyItemMoved. Example: [A,B,C,D] moved from 0 to 2 becomes
                    // [B,C,A,D]. Equal positions change nothing and still return true.
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(mData, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(mData, i, i - 1);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * 开始拖动
         */
        protected void onItemDragStart(RecyclerView.ViewHolder viewHolder) {

        }

        /**
         * 拖动中
         */
        protected void onItemDragMoving(RecyclerView.ViewHolder from, RecyclerView.ViewHolder target) {

        }

        /**
         * 结束拖动
         */
        protected void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {

        }
    }

}
