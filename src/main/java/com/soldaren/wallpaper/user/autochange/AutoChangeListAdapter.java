/*
 * Backs a draggable grid of wallpapers and videos, with one extra "add" cell after the last data
 * item. That cell has its own view type and never enters mData. Item counts and positions are
 * adjusted so the extra cell sits at index mData.size(). An EditSelectListener supplies edit mode
 * and per-id selection, which show a mask and a check icon. notifySelectStatus sends a payload so
 * only those views refresh, and setData runs a DiffUtil pass whose lists also count the add cell.
 */
package com.soldaren.wallpaper.user.autochange;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoChangeListAdapter extends BaseItemDraggableAdapter<BaseData, BaseViewHolder> {
    /**
     * Payload for removeData: its bind does nothing, but the notified range still makes
     * RecyclerView lay out those rows again.
     */
    private static final String PAYLOAD_ITEM_DECORATION = "payloads_item_decoration";
    /**
     * Payload that refreshes only the mask and check icon, without reloading thumbnails.
     */
    private static final String PAYLOAD_SELECTED_STATUS = "payload_selected_status";

    /**
     * View type for the trailing add cell, returned for the position just past the data.
     */
    private static final int ADD_VIEW_TYPE = 10;

    /**
     * Edit mode and selection source. While it is null, nothing is in edit mode and no item counts
     * as selected.
     */
    private EditSelectListener editSelectListener;

    public AutoChangeListAdapter(List<BaseData> data) {
        super(R.layout.wallpaperdd_item_auto_chang_list_v2, data);
    }

    /**
     * Shows the add frame and hides the video badge, check icon and mask left over from a recycled
     * data row. It also registers pic_add_fl as a child-click target of the adapter.
     */
    private void setAddButtonStyle(BaseViewHolder helper) {
        helper.setVisible(R.id.pic_iv, true)
                .setVisible(R.id.pic_add_fl, true)
                .setVisible(R.id.video_logo_iv, false)
                .setVisible(R.id.check_iv, false)
                .addOnClickListener(R.id.pic_add_fl)
                .setVisible(R.id.mark_bg_fl, false);
    }

    private void convertWallpaperItem(BaseViewHolder helper, int position, WallpaperData data) {
        // A recycled holder may have been hidden elsewhere, so each data row is made visible
        // again.
        helper.itemView.setVisibility(View.VISIBLE);
        helper.setVisible(R.id.pic_iv, true)
                .setVisible(R.id.pic_add_fl, false)
                .setVisible(R.id.video_logo_iv, false)
                .setVisible(R.id.mark_bg_fl, isInEditMode());

        // In edit mode the check icon shows and is selected when the listener reports this item's
        // id as selected. Outside edit mode it is gone, not just invisible.
        ImageView checkIv = helper.getView(R.id.check_iv);
        if (isInEditMode()) {
            checkIv.setVisibility(View.VISIBLE);
            checkIv.setSelected(isItemSelected(data.getDataid()));
        } else {
            checkIv.setVisibility(View.GONE);
        }

        // The thumbnail comes from the wallpaper's thumblink with the shared list corner radius.
        GlideImageLoader.bindImage(mContext, data.thumblink, (ImageView) helper.getView(R.id.pic_iv), CommonUtils.getListRadius());
    }

    /**
     * Same as the wallpaper row, except the video badge is visible and the thumbnail comes from
     * thumb_url.
     */
    private void convertVideoItem(BaseViewHolder helper, int position, VideoData data) {
        helper.itemView.setVisibility(View.VISIBLE);
        helper.setVisible(R.id.pic_iv, true)
                .setVisible(R.id.pic_add_fl, false)
                .setVisible(R.id.video_logo_iv, true)
                .setVisible(R.id.mark_bg_fl, isInEditMode());
        ImageView checkIv = helper.getView(R.id.check_iv);
        if (isInEditMode()) {
            checkIv.setVisibility(View.VISIBLE);
            checkIv.setSelected(isItemSelected(data.getDataid()));
        } else {
            checkIv.setVisibility(View.GONE);
        }

        GlideImageLoader.bindImage(mContext, data.thumb_url, (ImageView) helper.getView(R.id.pic_iv), CommonUtils.getListRadius());
    }

    private int getDataCount() {
        return mData.size();
    }

    private boolean isInEditMode() {
        return editSelectListener != null && editSelectListener.isEditMode();
    }

    private boolean isItemSelected(int id) {
        return editSelectListener != null && editSelectListener.isSelected(id);
    }

    @Override
    public int getItemCount() {
        // One more slot than the base count, for the add cell.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 data items, position 4 is the add cell and positions 0 to 3 take their type from
        // the data.
        if (position == getDataCount()) {
            return ADD_VIEW_TYPE;
        }

        return getDefItemViewType(position > getDataCount() ? position - 1 : position);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseData item) {
        // The add cell is recognised by layout position equal to the data count; other rows bind
        // by their runtime class. An item that is neither WallpaperData nor VideoData gets no
        // binding here.
        if (helper.getLayoutPosition() == getDataCount()) {
            setAddButtonStyle(helper);
        } else if (item instanceof WallpaperData) {
            convertWallpaperItem(helper,
                    helper.getLayoutPosition() > getDataCount() ? helper.getLayoutPosition() - 1 : helper.getLayoutPosition(),
                    (WallpaperData) item
            );
        } else if (item instanceof VideoData) {
            convertVideoItem(helper,
                    helper.getLayoutPosition() > getDataCount() ? helper.getLayoutPosition() - 1 : helper.getLayoutPosition(),
                    (VideoData) item
            );
        }
    }

    @Override
    public int getViewHolderPosition(RecyclerView.ViewHolder holder) {
        // Maps a holder's position to an index in mData for the draggable base adapter, shifting
        // positions past the data count down by one.
        int position = super.getViewHolderPosition(holder);

        return position > getDataCount() ? position - 1 : position;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // The first payload chooses a partial refresh, unless a selection payload is also pending.
        // Any other payload, or none, triggers a full bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0).equals(PAYLOAD_ITEM_DECORATION)
                && !payloads.contains(PAYLOAD_SELECTED_STATUS)) {
            // Decoration-only refresh: nothing to rebind
        } else if (payloads != null && payloads.size() > 0 && payloads.get(0).equals(PAYLOAD_SELECTED_STATUS)) {
            // The selection refresh skips the add cell and any position outside mData, and it
            // indexes mData directly by adapter position.
            if (holder.getLayoutPosition() != getDataCount() && mData != null && position < mData.size()) {
                BaseData data = mData.get(position);

                if (data == null) {
                    return;
                }

                ImageView checkIv = holder.getView(R.id.check_iv);
                // Only the mask and check icon change here; the thumbnail is left as it is.
                holder.setVisible(R.id.mark_bg_fl, isInEditMode());

                if (isInEditMode()) {
                    checkIv.setVisibility(View.VISIBLE);
                    checkIv.setSelected(isItemSelected(data.getDataid()));
                } else {
                    checkIv.setVisibility(View.GONE);
                }
            }
        } else {
            // A missing payload, or one matching neither constant, gets a full bind through the
            // two-argument overload below.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The add cell is styled here directly, and data positions go on to the base bind.
        if (position == getDataCount()) {
            setAddButtonStyle(holder);
        } else {
            super.onBindViewHolder(holder, position > getDataCount() ? position - 1 : position);
        }
    }

    public void notifySelectStatus() {
        if (mData != null) {
            // The range covers only data rows, so the add cell is never rebound for a selection
            // change.
            notifyItemRangeChanged(0, mData.size(), PAYLOAD_SELECTED_STATUS);
        }
    }

    public void release() {
        // Dropping the listener takes the adapter out of edit mode and clears every selection.
        this.editSelectListener = null;
    }

    public void removeData(int position) {
        int size = getItemCount();
        // Removing the add cell or a position past the end is ignored. size is taken before
        // removal and counts the add cell.
        if (position == getDataCount() || position >= size) {
            return;
        }

        // RecyclerView is told about the removal first, and then the item is dropped from mData.
        notifyItemRemoved(position);

        mData.remove(position > getDataCount() ? position - 1 : position);

        // Every row from the old count down gets the decoration payload, so neighbours are laid
        // out again after the removal.
        notifyItemRangeChanged(0, size, PAYLOAD_ITEM_DECORATION);
    }

    public void setData(ArrayList<BaseData> data) {
        // Null or empty input is ignored, so setData cannot clear the list.
        if (data == null || data.isEmpty()) {
            return;
        }

        // Both list sizes count the add cell. With 3 old and 5 new items, old index 3 and new
        // index 5 are the add cells and match each other, so the add cell moves instead of being
        // removed and inserted.
        DiffUtil.Callback callback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return mData.size() + 1;
            }

            @Override
            public int getNewListSize() {
                return data.size() + 1;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // The two add cells always match each other, and an add cell never matches a data
                // item.
                if (oldItemPosition == getDataCount() && newItemPosition == data.size()) {
                    return true;
                }

                if (oldItemPosition == getDataCount() || newItemPosition == data.size()) {
                    return false;
                }

                BaseData oldData = mData.get(oldItemPosition > getDataCount() ? oldItemPosition - 1 : oldItemPosition);
                BaseData newData = data.get(newItemPosition > data.size() ? newItemPosition - 1 : newItemPosition);
                return oldData.getDataid() == newData.getDataid();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                if (oldItemPosition == getDataCount() && newItemPosition == data.size()) {
                    return true;
                }

                if (oldItemPosition == getDataCount() || newItemPosition == data.size()) {
                    return false;
                }

                BaseData oldData = mData.get(oldItemPosition > getDataCount() ? oldItemPosition - 1 : oldItemPosition);
                BaseData newData = data.get(newItemPosition > data.size() ? newItemPosition - 1 : newItemPosition);
                // Contents are judged by id alone, so an item whose id is unchanged is not rebound
                // by this diff.
                return oldData.getDataid() == newData.getDataid();
            }
        };

        // The callbacks read the old mData while the diff is computed, so mData is replaced only
        // after the updates have been dispatched.
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(this);

        mData.clear();
        mData.addAll(data);
    }

    public void setEditSelectListener(EditSelectListener editSelectListener) {
        this.editSelectListener = editSelectListener;
    }

    public interface EditSelectListener {
        /**
         * 是否为编辑状态
         */
        boolean isEditMode();

        /**
         * 指定数据是否被选中
         */
        boolean isSelected(int id);
    }
}
