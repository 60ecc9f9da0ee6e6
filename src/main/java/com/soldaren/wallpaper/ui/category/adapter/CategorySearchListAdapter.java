/*
 * Binds search results that can be videos or wallpapers, each with a thumbnail, a check icon, a
 * shaded mark and an "added" label. The adapter keeps no selection state of its own: on every bind
 * it asks the callback, by data id, whether an item is selected or already added, and it passes
 * row taps and check-icon taps back to the callback. After the callback's selection changes,
 * notifySelectStatus sends a payload for every row, and that payload path refreshes only the check
 * icon and mark without reloading images or reattaching listeners.
 */
package com.soldaren.wallpaper.ui.category.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

/**
 * 描述：搜索界面的结果列表
 */

public class CategorySearchListAdapter extends CommonAdapter<BaseData> {

    private static final String TAG = "CategorySearchListAdapter";
    private static final String PAYLOAD_SELECTED_STATUS = "payload_selected_status";//更新选中状态
    private CallBack callBack;

    public CategorySearchListAdapter(Activity activity, MelnodexList<BaseData> list) {
        super(activity, list, R.layout.wallpaperdd_item_category_search_list);
    }

    /**
     * Without a callback, no item counts as selected.
     */
    private boolean isItemSelected(int dataId) {
        if (callBack != null) {
            return callBack.isSelected(dataId);
        }
        return false;
    }

    private void onItemClick(BaseData wallpaperData, int position, View view) {
        if (callBack != null) {
            callBack.onClick(wallpaperData, position);
        }
    }

    private void onCheckBoxClick(BaseData wallpaperData, int position, View view) {
        if (callBack != null) {
            callBack.onCheckClick(wallpaperData, position);
        }
    }

    /**
     * Sets the same check-icon and mark state as the full bind, but leaves the added label and the
     * check icon's visibility as they were.
     */
    private void updateSelectStatus(ViewHolder holder, BaseData item, int position) {
        if (item == null) {
            return;
        }

        if (isItemSelected(item.getDataid())) {
            holder.setSelected(R.id.check_iv, true);
            holder.setVisible(R.id.mark_bg_fl, true);
        } else {
            holder.setSelected(R.id.check_iv, false);
            holder.setVisible(R.id.mark_bg_fl, false);
        }
    }

    /**
     * For example, with 20 loaded items this requests a change of rows 0 to 19 with the
     * select-status payload; with no data or an empty list nothing is sent.
     */
    public void notifySelectStatus() {
        AdapterData<BaseData> data = mData;
        if (data != null && data.getListSize() > 0) {
            notifyDataItemRangeChanged(0, mData.getListSize(), PAYLOAD_SELECTED_STATUS);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 里面涉及到payloads的，都是局部更新，增量处理过程中需要注意position的更新。
     */
    @Override
    protected void convert(ViewHolder holder, BaseData item, int position,
                           List<Object> payloads) {

        // Only the first payload is checked, ignoring case; any other or empty payload triggers a
        // full bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_SELECTED_STATUS)) {
            updateSelectStatus(holder, item, position);
        } else {
            super.convert(holder, item, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, BaseData item, int position) {
        String thumbUrl;
        boolean isVideo;
        // Items that are neither VideoData nor WallpaperData return early, so their recycled views
        // keep their last content and click listeners.
        if (item instanceof VideoData) {
            isVideo = true;
            thumbUrl = ((VideoData) item).thumb_url;
        } else if (item instanceof WallpaperData) {
            isVideo = false;
            thumbUrl = ((WallpaperData) item).thumblink;
        } else {
            return;
        }

        if (isItemSelected(item.getDataid())) {
            holder.setSelected(R.id.check_iv, true);
            holder.setVisible(R.id.mark_bg_fl, true);
        } else {
            holder.setSelected(R.id.check_iv, false);
            holder.setVisible(R.id.mark_bg_fl, false);
        }

        // An already-added item hides the check icon and shows the added label instead; without a
        // callback every item shows the check icon.
        if (callBack != null && callBack.isAdded(item.getDataid())) {
            holder.setVisible(R.id.check_iv, false);
            holder.setVisible(R.id.added_tv, true);
        } else {
            holder.setVisible(R.id.check_iv, true);
            holder.setVisible(R.id.added_tv, false);
        }

        // The video badge appears only for VideoData items.
        holder.setVisible(R.id.video_logo_iv, isVideo);
        GlideImageLoader.bindImage(mActivity,
                thumbUrl,
                (ImageView) holder.getView(R.id.pic_iv),
                CommonUtils.getListRadius());

        // These listeners capture the item and position at bind time; payload-only updates do not
        // replace them, so the values stay those of the last full bind.
        holder.getConvertView().setOnClickListener(v -> onItemClick(item, position, v));
        holder.setOnClickListener(R.id.check_iv, v -> onCheckBoxClick(item, position, v));
    }

    /**
     * Each method is keyed either by the data id from getDataid or by the bound item and its
     * position.
     */
    public interface CallBack {
        void onClick(BaseData data, int position);

        void onCheckClick(BaseData data, int position);

        boolean isSelected(int dataId);

        boolean isAdded(int dataId);
    }
}
