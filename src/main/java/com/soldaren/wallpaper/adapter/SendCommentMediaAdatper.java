/*
 * Shows the media picked for a comment as a draggable row of numbered thumbnails. setData diffs a
 * new list against the current one so that inserts, removals and moves animate, then renumbers
 * every item. A drag marks the held item, vibrates briefly on pickup and renumbers on drop.
 * onBindViewHolder short-circuits two string payloads, so numbering and decoration updates skip
 * the full rebind done in convert.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Service;
import android.os.Vibrator;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.ArrayList;
import java.util.List;

public class SendCommentMediaAdatper extends BaseItemDraggableAdapter<BaseData, BaseViewHolder> {

    // 不重新绑定item内容
    public static final String PAYLOADS_UPDATE_ITEMDECORATION = "payloads_update_itemdecoration";
    // view 更新序号
    public static final String PAYLOADS_UPDATE_INDEX = "payloads_update_index";

    public SendCommentMediaAdatper(ArrayList<BaseData> data) {
        super(R.layout.wallpaperdd_item_send_comment_media, data);
    }


    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragEnd(viewHolder);
        viewHolder.itemView.setSelected(false);
        // The order has just changed, so each item's number is refreshed through the index payload
        // rather than by a full rebind that would load its thumbnail again.
        notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_INDEX);    //更新所有图片的序号
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragStart(viewHolder);
        viewHolder.itemView.setSelected(true);
        // A 10 ms buzz as drag feedback, skipped if the service lookup returns null.
        Vibrator vib = (Vibrator) mContext.getSystemService(Service.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(10);
        }
    }

    public void setData(ArrayList<BaseData> newData) {
        // Null and empty both mean clear; an adapter that is already empty sends no notification.
        if (newData == null || newData.size() == 0) {
            if (mData.size() == 0) {
                return;
            }

            notifyItemRangeRemoved(0, mData.size());
            mData.clear();
            return;
        }

        // Both callbacks compare with equals, so an item counts as kept only if it equals one in
        // the new list, and otherwise as a removal plus an insert. The final true turns on move
        // detection: old [A, B, C] to new [C, A] yields B removed and C moved to the front.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return mData.size();
            }

            @Override
            public int getNewListSize() {
                return newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                BaseData oldItem = mData.get(oldItemPosition);
                BaseData newItem = newData.get(newItemPosition);
                return (oldItem != null && newItem != null && oldItem.equals(newItem));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                BaseData oldItem = mData.get(oldItemPosition);
                BaseData newItem = newData.get(newItemPosition);
                return (oldItem != null && newItem != null && oldItem.equals(newItem));
            }
        }, true);

        diffResult.dispatchUpdatesTo(this);

        mData.clear();
        mData.addAll(newData);
        // Removals and moves shift positions, so every number is rewritten through the index payload.
        notifyItemRangeChanged(0, mData.size(), PAYLOADS_UPDATE_INDEX);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseData item) {
        if (item == null)
            return;

        // The number is the layout position plus one, so the first item reads 1. The video badge
        // appears only for VideoData, and the delete button is routed as a child click.
        helper.setText(R.id.index_tv, String.valueOf(helper.getLayoutPosition() + 1))
                .setVisible(R.id.video_tag_iv, item instanceof VideoData)
                .addOnClickListener(R.id.delete_iv);

        // Videos use thumb_url; wallpapers use thumblink and fall back to url when it is empty;
        // any other BaseData kind gets no thumbnail.
        String thumbUrl = null;
        if (item instanceof VideoData) {
            VideoData video = (VideoData) item;
            thumbUrl = video.thumb_url;
        } else if (item instanceof WallpaperData) {
            WallpaperData image = (WallpaperData) item;
            thumbUrl = image.thumblink;
            if (StringUtils.isEmpty(thumbUrl)) {
                thumbUrl = image.url;
            }
        }

        // The image is loaded only when a URL was found.
        if (!StringUtils.isEmpty(thumbUrl)) {
            GlideImageLoader.bindImage(mContext, thumbUrl, (ImageView) helper.getView(R.id.media_iv));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked, compared case-insensitively through its toString.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && PAYLOADS_UPDATE_ITEMDECORATION.equalsIgnoreCase(payloads.get(0).toString())) {
            return;
        }

        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && PAYLOADS_UPDATE_INDEX.equalsIgnoreCase(payloads.get(0).toString())) {
            // position + 1 matches the numbering convert writes.
            holder.setText(R.id.index_tv, String.valueOf(position + 1));
            return;
        }

        // An empty payload list or any other payload falls through to the base adapter's bind.
        super.onBindViewHolder(holder, position, payloads);
    }
}
