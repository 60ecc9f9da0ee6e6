package com.soldaren.wallpaper.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.user.autochange.AutoChangeListAdapter;

import java.util.List;

/**
 * Draggable grid of the wallpapers in use (UserCurrentUseFragment): the auto-change grid with its
 * trailing add button, where each wallpaper also carries a delete button (a child click on
 * delete_iv). Images and videos are told apart by their data type, as in AutoChangeListAdapter.
 */
public class CurrentUseListAdapter extends AutoChangeListAdapter {

    /**
     * Told when a drag has been dropped; the list is already in its new order by then.
     */
    public interface OnItemDragListener {
        void onItemDragEnd();
    }

    public CurrentUseListAdapter(List<BaseData> data, boolean isVideoList) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseData item) {
        super.convert(helper, item);
        // The add button (at the position equal to the data size) has no delete button.
        boolean isAddButton = helper.getLayoutPosition() == mData.size();
        helper.setVisible(R.id.delete_iv, !isAddButton);
        if (!isAddButton) {
            helper.addOnClickListener(R.id.delete_iv);
        }
    }

    public void setOnItemDragListener(final OnItemDragListener listener) {
        setOnItemDragListener(new com.chad.library.adapter.base.listener.OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                if (listener != null) {
                    listener.onItemDragEnd();
                }
            }
        });
    }
}
