/*
 * Shows the wallpapers and videos picked for upload in a draggable grid, with one extra add slot
 * always counted after the data. Binding branches on position: the last position gets the add
 * button, and the rest go to convert, which picks the wallpaper or video layout. The add slot
 * hides while dragging and whenever nine items are held. Video holders are remembered by url, so a
 * local video change event can reload just that thumbnail. The constructor registers for that
 * event, and destroy must be called to unregister it.
 */
package com.soldaren.wallpaper.ui.upload.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadEntrancePicAdapter extends BaseItemDraggableAdapter<BaseData, BaseViewHolder> implements Observer {
    public interface VideoThumbOnClickListener {
        void onClickListener(View v, int pos);
    }
    /**
     * The add slot's item view, captured on bind so later data changes can show or hide it without
     * rebinding.
     */
    private View addItemView;
    /**
     * Maps a video url to the holder last bound for it. Entries are never removed, so a holder may
     * since show another item, which update checks through the view tag.
     */
    private Map<String, BaseViewHolder> holderMap;
    private VideoThumbOnClickListener thumbOnClickListener;
    private boolean addViewEnabled;

    public UploadEntrancePicAdapter(List<BaseData> data, boolean enabled) {
        super(R.layout.wallpaperdd_item_upload_entrance_data, data);
        addViewEnabled = enabled;
        holderMap = new HashMap<>();
        EventManager.getInstance().registerEvent("event_local_video_changed", this);
    }

    public void destroy() {
        EventManager.getInstance().unregisterEvent("event_local_video_changed", this);
    }

    public void setVideoThumbOnClickListener(VideoThumbOnClickListener listener) {
        thumbOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One more than the base count for the trailing add slot: with three items, positions 0 to
        // 2 are data and 3 is the add slot.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            // The add slot takes the view type the base adapter gives position 0, so it is created
            // from the same item layout as the data cells.
            return getDefItemViewType(0);
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragEnd(viewHolder);
        // After a drag the add slot reappears unless nine items are held.
        if (!isFullList() && addItemView != null) {
            addItemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int count = getItemCount();
        //防止添加按钮view拖动过程中被移动
        if (source.getLayoutPosition() == count - 1 || target.getLayoutPosition() == count - 1) {
            return;
        }
        super.onItemDragMoving(source, target);
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragStart(viewHolder);
        if (addItemView != null) {
            addItemView.setVisibility(View.GONE);
        }
    }

    public void removeData(int pos) {
        // The caller passes a data position; the add slot stays last.
        notifyItemRemoved(pos);
        mData.remove(pos);
        if (addItemView != null) {
            addItemView.setVisibility(isFullList() ? View.GONE : View.VISIBLE);
        }
    }

    public void setData(ArrayList<BaseData> dataList) {
        if (dataList == null) {
            return;
        }
        if (dataList.isEmpty()) {
            return;
        }
        // Items count as identical, and as unchanged, whenever their dataid matches, so an item
        // whose other fields changed is not redrawn.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return mData.size();
            }

            @Override
            public int getNewListSize() {
                return dataList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return mData.get(oldItemPosition).getDataid() == dataList.get(newItemPosition).getDataid();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return mData.get(oldItemPosition).getDataid() == dataList.get(newItemPosition).getDataid();
            }
        }).dispatchUpdatesTo(this);
        // The backing list is replaced only after the diff, which compares against the old
        // contents.
        mData.clear();
        mData.addAll(dataList);
        if (addItemView != null) {
            addItemView.setVisibility(isFullList() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseData item) {
        if (item instanceof WallpaperData) {
            bindWallpaperHolder(helper, (WallpaperData) item);
            return;
        }

        if (item instanceof VideoData) {
            bindVideoHolder(helper, (VideoData) item);
            return;
        }
    }

    /**
     * Hidden when full rather than removed, so the count stays data plus one.
     */
    private void bindAddHolder(BaseViewHolder helper) {
        helper.itemView.setVisibility(isFullList() ? View.GONE : View.VISIBLE);
        addItemView = helper.itemView;
        helper
                .setVisible(R.id.pic_iv, false)
                .setVisible(R.id.pic_add_iv, true)
                .setVisible(R.id.bottom_bg_view, false)
                .setVisible(R.id.delete_iv, false)
                .addOnClickListener(R.id.pic_add_iv);
    }
    private void bindWallpaperHolder(BaseViewHolder helper, WallpaperData item) {
        helper.itemView.setVisibility(View.VISIBLE);
        // Clears any url tag left from a video this recycled holder last showed, so update ignores
        // it.
        helper.itemView.setTag(null);
        helper.setVisible(R.id.pic_iv, true)
                .setVisible(R.id.pic_add_iv, false)
                .setVisible(R.id.bottom_bg_view, false)
                .setVisible(R.id.delete_iv, true)
                .addOnClickListener(R.id.delete_iv);
        // thumblink is treated as a local path. When the file is missing the image is cleared, so
        // a recycled holder does not keep an old picture.
        if (FileUtils.fileExists(item.thumblink)) {
            GlideImageLoader.bindImage(mContext, item.thumblink,
                    (ImageView) helper.getView(R.id.pic_iv));
        } else {
            ((ImageView) helper.getView(R.id.pic_iv)).setImageDrawable(null);
        }
    }
    private void bindVideoHolder(BaseViewHolder helper, VideoData item) {
        helper.itemView.setVisibility(View.VISIBLE);
        helper.setVisible(R.id.pic_iv, true)
                .setVisible(R.id.pic_add_iv, false)
                .setVisible(R.id.bottom_bg_view, true)
                .setVisible(R.id.delete_iv, true)
                .addOnClickListener(R.id.delete_iv);

        helper.getView(R.id.bottom_bg_view).setOnClickListener((v) -> {
            onThumbClicked(helper, v);
        });
        helper.setVisible(R.id.switch_thumb_tv, true);
        helper.setBackgroundColor(R.id.bottom_bg_view, ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_upload_switch_thumb_bg_color));
        // The tag and the map entry together let update confirm that this holder still shows this
        // video.
        helper.itemView.setTag(item.url);
        holderMap.put(item.url, helper);
        GlideImageLoader.bindImage(mContext, item.thumb_url,
                (ImageView) helper.getView(R.id.pic_iv));

    }

    private void onThumbClicked(BaseViewHolder helper, View clicked) {
        if (thumbOnClickListener != null) {
            // Reports the holder's current adapter position, which reflects drags made since
            // binding.
            thumbOnClickListener.onClickListener(clicked, helper.getAdapterPosition());
        }

    }

    private boolean isFullList() {
        // Nine data items is the count at which the add slot is hidden.
        if (mData.size() == 9){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int positions) {
        // The add slot never reaches convert, so it needs no data item.
        if (positions == getItemCount() - 1) {
            bindAddHolder(helper);
        } else {
            super.onBindViewHolder(helper, positions);
        }
    }

    @Override
    public void update(Observable obj, EventInfo info) {
        if (info.getEventName().equalsIgnoreCase("event_local_video_changed")) {
            Bundle bundle = info.getBundle();
            if (bundle == null || holderMap == null) {
                return;
            }
            VideoData data = bundle.getParcelable("key_params_video_data");
            if (data == null) {
                return;
            }
            if (data.url == null) {
                return;
            }
            BaseViewHolder viewHolder = holderMap.get(data.url);
            if (viewHolder == null) {
                return;
            }
            View v = viewHolder.itemView;
            if (v == null || v.getTag() == null) {
                return;
            }
            // The tag check skips holders recycled to another item; the reload uses the thumb_url
            // carried by the event.
            if (v.getTag().toString().equalsIgnoreCase(data.url)) {
                GlideImageLoader.bindImage(mContext, data.thumb_url,
                        (ImageView) viewHolder.getView(R.id.pic_iv));
            }
        }
    }
}
