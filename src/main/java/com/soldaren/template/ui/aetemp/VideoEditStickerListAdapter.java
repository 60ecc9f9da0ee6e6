/*
 * Binds StickerInfo rows for a horizontal sticker list and tracks one selected row and the
 * download state of each row. Full binds load the cover and set the selection and progress views.
 * Partial binds with a payload string update only the progress bar or the selected flag. A click
 * selects the row and, if that row is not downloading, tells the select listener, which starts the
 * download.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerInfo;

import java.util.List;

public class VideoEditStickerListAdapter extends CommonAdapter<StickerInfo> {
    private static final String LOG_TAG = "VideoEditStickerListAdapter";

    /**
     * Payload strings checked in convert to pick a partial update; the download one is public so
     * the list fragment can send it.
     */
    private static final String PAYLOADS_SELECT_STATUS = "payloads_select_status";
    public static final String PAYLOADS_DOWNLOAD_STATUS = "payloads_download_status";

    public static final int DOWNLOAD_STATUS_IDLE = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;

    public interface OnStickerSelectListener {
        void onStickerSelect(int position, StickerInfo item);
    }

    private OnStickerSelectListener selectListener;
    /**
     * Adapter position of the selected row; -1 means none.
     */
    private int selectIndex = -1;
    /**
     * Download state keyed by position; positions never set read as DOWNLOAD_STATUS_IDLE.
     */
    private SparseIntArray downloadStatuses = new SparseIntArray();

    private VideoEditStickerListFragment listFragment;

    public VideoEditStickerListAdapter(VideoEditStickerListFragment fragment, Activity a, StickerList list) {
        super(a, list, R.layout.template_item_video_edit_sticker_list);
        listFragment = fragment;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setDownloadStatus(int index, int status) {
        downloadStatuses.put(index, status);
    }

    public void setOnStickerSelectListener(OnStickerSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Clearing clears only the one remembered view. Any other index rebinds every row with the
     * select payload, so exactly the row at index is marked selected.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        if (index == -1) {
            if (selectedView != null) {
                selectedView.setSelected(false);
                selectedView = null;
            }
        } else {
            notifyDataItemRangeChanged(0, getItemCount(), PAYLOADS_SELECT_STATUS);
        }
    }

    /**
     * Linear search by sticker id; a negative id clears the selection, and an id not in the list
     * leaves it unchanged. Null entries are skipped.
     */
    public void setSelectItem(int id) {
        if (id < 0) {
            setSelectIndex(-1);
            return;
        }

        for (int index = 0; index < mData.getListSize(); index++) {
            if (mData.getListData(index) == null) {
                continue;
            }
            if (mData.getListData(index).getId() == id) {
                setSelectIndex(index);
                break;
            }
        }
    }

    @Override
    protected void convert(ViewHolder holder, StickerInfo item, int position, List<Object> payloads) {
        // Only the first payload is checked; any other payload, or none, falls through to the full
        // bind.
        if ((payloads != null) && (payloads.size() > 0) &&
                (payloads.get(0) != null) && (PAYLOADS_DOWNLOAD_STATUS.equals(payloads.get(0)))) {
            holder.setVisible(R.id.progress_pb, downloadStatuses.get(position, DOWNLOAD_STATUS_IDLE) == DOWNLOAD_STATUS_DOWNLOADING);
        } else if ((payloads != null) && (payloads.size() > 0) &&
                (payloads.get(0) != null) && (PAYLOADS_SELECT_STATUS.equals(payloads.get(0)))) {
            View itemView = holder.getConvertView();
            if (selectIndex == position) {
                itemView.setSelected(true);
                selectedView = itemView;
            } else {
                itemView.setSelected(false);
            }
        } else {
            // The base class is expected to route this to the three-argument convert below.
            super.convert(holder, item, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, StickerInfo item, int position) {
        ImageView coverIV = holder.getView(R.id.image_iv);
        GlideImageLoader.bindImage(listFragment, item.getCover_url(), coverIV);
        holder.setVisible(R.id.progress_pb, downloadStatuses.get(position, DOWNLOAD_STATUS_IDLE) == DOWNLOAD_STATUS_DOWNLOADING);
        View itemView = holder.getConvertView();
        if (selectIndex == position) {
            itemView.setSelected(true);
            selectedView = itemView;
        } else {
            itemView.setSelected(false);
        }
        itemView.setOnClickListener(v -> {
            onStickerClick(holder, position, item, v);
        });
    }
    /**
     * Selection uses the holder's current adapter position, while the download-state lookup uses
     * the position captured at bind time. Tapping the row that is already selected does nothing.
     */
    private void onStickerClick(ViewHolder holder, int position, StickerInfo item, View itemView) {
        if (selectIndex == holder.getAdapterPosition()) {
            return;
        }
        selectIndex = holder.getAdapterPosition();
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        itemView.setSelected(true);
        selectedView = itemView;
        // A row that is still downloading is selected visually but does not start another
        // download.
        if ((selectListener != null) && (downloadStatuses.get(position, DOWNLOAD_STATUS_IDLE) == DOWNLOAD_STATUS_IDLE)) { // 非下载状态下才处理
            selectListener.onStickerSelect(selectIndex,  item);
        }
    }

    /**
     * Last view marked selected, so a new selection can unmark it without rebinding every row.
     */
    private View selectedView;
}
