/*
 * Grid adapter for collected wallpapers and videos that draws a thumbnail and a check mark on the
 * item whose url equals selectPath, ignoring case. A selection change is pushed with a payload so
 * the adapter redraws only the check marks and does not reload the thumbnails. Items that are
 * neither WallpaperData nor VideoData are left blank.
 */
package com.soldaren.wallpaper.user.collect;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class SelectCollectAdapter extends CommonAdapter<BaseData> {

    private static final String PAYLOAD_SELECTED_STATUS = "payload_selected_status";

    /**
     * Empty string at start means no item matches until a selection is set.
     */
    private String selectPath = "";

    public SelectCollectAdapter(Activity activity, MelnodexList<BaseData> data) {
        super(activity, data, R.layout.wallpaperdd_item_select_collect_list);
    }

    /**
     * Uses the item's url as its identity; thumbnails are not touched here.
     */
    private void bindCheckStatus(ViewHolder holder, BaseData data, int position) {
        String path = "";
        if (data instanceof WallpaperData) {
            path = ((WallpaperData) data).url;
        } else if (data instanceof VideoData) {
            path = ((VideoData) data).url;
        } else {
            // Other data types keep whatever check state their recycled view already had.
            return;
        }

        boolean select = StringUtils.equalsIgnoreCase(path, selectPath);
        holder.setVisible(R.id.check_iv, select);
    }

    /**
     * Redraws every item with the payload, so the old and the new selection both update; an empty
     * or missing list sends nothing.
     */
    public void notifySelectStatus() {
        if (mData != null && mData.getListSize() > 0) {
            notifyDataItemRangeChanged(0, mData.getListSize() , PAYLOAD_SELECTED_STATUS);
        }
    }

    /**
     * Only stores the path; notifySelectStatus must follow for the grid to show it.
     */
    public void setSelectPath(String selectPath) {
        this.selectPath = selectPath;
    }

    @Override
    protected void convert(ViewHolder holder, BaseData data, int position, List<Object> payloads) {
        // 仅刷新选中状态
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_SELECTED_STATUS)) {
            bindCheckStatus(holder, data, position);
            return;
        }
        super.convert(holder, data, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, BaseData data, int position) {
        String path = "", url = "";

        if (data instanceof WallpaperData) {
            path = ((WallpaperData) data).url;
            url = ((WallpaperData) data).thumblink;
        } else if (data instanceof VideoData) {
            path = ((VideoData) data).url;
            url = ((VideoData) data).thumb_url;
        } else {
            return;
        }

        // For example, a selectPath equal to an item's url in different letter case still marks
        // that item.
        boolean select = StringUtils.equalsIgnoreCase(path, selectPath);
        holder.setVisible(R.id.check_iv, select);

        // Thumbnails use the list's shared corner radius so they match the other wallpaper grids.
        GlideImageLoader.bindImage(mActivity, url, (ImageView) holder.getView(R.id.pic_iv), CommonUtils.getListRadius());
    }
}
