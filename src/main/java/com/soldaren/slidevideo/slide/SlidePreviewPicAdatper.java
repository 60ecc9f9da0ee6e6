/*
 * A drag-reorderable adapter for slide pictures that shows each item's 1-based position and its
 * thumbnail, plus a delete button whose clicks go to the base adapter's child-click handling.
 * Starting a drag marks the item view selected and gives a 10 ms vibration. When the drag ends,
 * every row gets a PAYLOADS_UPDATE_INDEX rebind, so the numbers follow the new order without
 * reloading images.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.R;

import java.util.ArrayList;
import java.util.List;
import com.soldaren.wallpaper.model.SlideSourceData;

public class SlidePreviewPicAdatper extends BaseItemDraggableAdapter<SlideSourceData, BaseViewHolder> {

    public static final String PAYLOADS_UPDATE_ITEMDECORATION = "payloads_update_itemdecoration";
    public static final String PAYLOADS_UPDATE_INDEX = "payloads_update_index";

    public SlidePreviewPicAdatper(ArrayList<SlideSourceData> list) {
        super(R.layout.slidevideo_item_slide_preview_pic, list);
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragEnd(viewHolder);
        viewHolder.itemView.setSelected(false);

        // Every row is included because a move shifts the index of each item between the old and
        // the new spot.
        notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_INDEX);
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragStart(viewHolder);
        viewHolder.itemView.setSelected(true);

        Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(10);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, SlideSourceData item) {
        if (item == null) {
            return;
        }

        // The layout position gives a 1-based number, so the third row shows 3.
        int index = helper.getLayoutPosition();
        helper.setText(R.id.index_tv, String.valueOf(index+1))
                .addOnClickListener(R.id.delete_iv);

        if (!TextUtils.isEmpty(item.getThumbPath())) {
            ImageView imageView = helper.getView(R.id.media_iv);
            App.getConfig().config().displayImage(item.getThumbPath(), imageView);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked. An item-decoration payload skips binding entirely and
        // leaves the row's content unchanged.
        if (payloads != null && payloads.size() > 0 &&
                payloads.get(0) != null && PAYLOADS_UPDATE_ITEMDECORATION.equalsIgnoreCase(payloads.get(0).toString())) {
            return;
        }

        if (payloads != null && payloads.size() > 0 &&
                payloads.get(0) != null && PAYLOADS_UPDATE_INDEX.equalsIgnoreCase(payloads.get(0).toString())) {
            // An index-only rebind updates the number from the position and skips convert, so
            // thumbnails are not loaded again.
            holder.setText(R.id.index_tv, String.valueOf(position+1));
            return;
        }

        super.onBindViewHolder(holder, position, payloads);
    }
}
