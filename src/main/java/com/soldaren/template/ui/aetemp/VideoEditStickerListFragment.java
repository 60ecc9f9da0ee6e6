/*
 * Shows one sticker category in a horizontal list and downloads the sticker the user picks.
 * getList maps the tab type argument to a StickerList category, getAdapter wraps it, and initViews
 * sets the layout and the select listener. A selection starts a StickerDownloadTask into a
 * per-sticker folder, shows progress on that row, and on unzip success gives the result to the
 * host only if the row is still selected. onToolChanged moves the list selection to match the
 * sticker chosen in the editor, if it belongs to this category.
 */
package com.soldaren.template.ui.aetemp;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerConifgInfo;
import com.soldaren.template.model.StickerDetailInfo;
import com.soldaren.template.model.StickerInfo;

public class VideoEditStickerListFragment extends BaseListFragment<StickerList, VideoEditStickerListAdapter> implements StickerView.OnStickerToolChangedListener {
    private static final String KEY_STICKER_TYPE = "key_sticker_type";
    private static final String LOG_TAG = "VideoEditStickerListFragment";

    /**
     * One large page, since refresh and load-more are both turned off below.
     */
    private static final int PAGE_SIZE = 112;

    /**
     * Set by newInstance and again by the parent fragment after recreation; while it is null,
     * picks start no download.
     */
    private VideoEditStickerFragment.IVideoEditSticker stickerHost = null;

    public static VideoEditStickerListFragment newInstance(VideoEditStickerFragment.IVideoEditSticker listener, int type) {
        Bundle args = new Bundle();
        VideoEditStickerListFragment fragment = new VideoEditStickerListFragment();
        args.putInt(KEY_STICKER_TYPE, type);
        fragment.setArguments(args);
        fragment.setVideoEditSticker(listener);
        return fragment;
    }

    public void setVideoEditSticker(VideoEditStickerFragment.IVideoEditSticker listener) {
        stickerHost = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.template_fragment_video_edit_sticker_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int space = (int) DensityUtils.dp2px(5);
        // Spacing of 5 dp between items and three times that value, 15 dp, for the two other
        // arguments.
        addItemDecoration(new LinearItemDecoration(space, space * 3, space * 3));
        mAdapter.setOnStickerSelectListener(new StickerSelectListener());
    }

    /**
     * The adapter reference is cleared, so every download callback checks mAdapter for null before
     * use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    private class StickerSelectListener implements VideoEditStickerListAdapter.OnStickerSelectListener {
        @Override
        public void onStickerSelect(int position, StickerInfo item) {
            if (stickerHost == null) {
                return;
            }

            String url = item.getUrl();
            final int selectPosition = position;
            final StickerInfo stickerInfo = item;
            // Each sticker gets its own folder under the template directory, named with its id,
            // such as "sticker_" plus 42.
            String dstDir = App.getConfig().config().getAETemplateDir() + "sticker_" + item.getId();
            StickerDownloadTask task = new StickerDownloadTask(url, dstDir);
            task.setDownloadListener(new StickerDownloadTask.IStickerDownloadListener() {
                @Override
                public void onDownloadCancel() {
                    super.onDownloadCancel();
                    // Cancel, download failure and unzip failure all reset the row to idle and
                    // refresh only its progress bar; the two failures also show a toast.
                    if (mAdapter != null) {
                        mAdapter.setDownloadStatus(selectPosition, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(selectPosition, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
                    }
                }

                @Override
                public void onDownloadFailed(int errorCode) {
                    super.onDownloadFailed(errorCode);
                    if (mAdapter != null) {
                        mAdapter.setDownloadStatus(selectPosition, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(selectPosition, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
                    }
                    ToastUtils.showLong("下载失败");
                }

                @Override
                public void onUnZipFailed(int errorCode) {
                    super.onUnZipFailed(errorCode);
                    if (mAdapter != null) {
                        mAdapter.setDownloadStatus(selectPosition, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(selectPosition, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
                    }
                    ToastUtils.showLong("解压失败");
                }

                @Override
                public void onUnZipFinish(StickerDetailInfo detailInfo) {
                    super.onUnZipFinish(detailInfo);
                    if (mAdapter != null) {
                        mAdapter.setDownloadStatus(selectPosition, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(selectPosition, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
                        // Only add the sticker if the user has not picked another row while it was
                        // downloading.
                        if ((stickerHost != null) && mAdapter.getSelectIndex() == selectPosition) {
                            stickerHost.addStick(stickerInfo.getId(), detailInfo);
                        }
                    }
                }
            });
            task.start();
            // The row is marked downloading only after the task has started, and the change is
            // sent as a download-status payload so only the progress bar is rebound.
            mAdapter.setDownloadStatus(selectPosition, VideoEditStickerListAdapter.DOWNLOAD_STATUS_DOWNLOADING);
            mAdapter.notifyDataItemChanged(selectPosition, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
        }
    }

    @Override
    protected VideoEditStickerListAdapter getAdapter() {
        return new VideoEditStickerListAdapter(this, mActivity, mList);
    }

    @Override
    protected StickerList getList() {
        // With no arguments there is no list. A type other than the three ids leaves mList as it
        // was.
        if (getArguments() == null) {
            return null;
        }
        int type = getArguments().getInt(KEY_STICKER_TYPE);
        switch (type) {
            // Tab type to list category: image is 1, gif is 0, text is 2.
            case VideoEditStickerFragment.FRAGMENT_IMAGE:
                mList = new StickerList(PAGE_SIZE, 1);
                break;
            case VideoEditStickerFragment.FRAGMENT_GIF:
                mList = new StickerList(PAGE_SIZE, 0);
                break;
            case VideoEditStickerFragment.FRAGMENT_TEXT:
                mList = new StickerList(PAGE_SIZE, 2);
                break;
        }
        return mList;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    @Override
    public void onToolChanged(StickerItem item) {
        // A null item clears the selection. A sticker whose detail info is missing or not
        // available leaves it as it is.
        if ((mAdapter == null) || (mList == null)) {
            return;
        }
        if (item == null) {
            mAdapter.setSelectItem(-1);
        } else {
            if ((item.getStickerDetailInfo() != null) && item.getStickerDetailInfo().isAvailable()) {
                StickerConifgInfo configInfo = item.getStickerDetailInfo().getConfig();
                // Config type and list category are numbered differently. Type 2 goes with
                // category 0, type 1 with 1, type 0 with 2. So a type 2 sticker is selected only
                // in the gif list and clears the selection in the others.
                if (((configInfo.getType() == 2) && (mList.getCate() == 0)) ||
                        ((configInfo.getType() == 1) && (mList.getCate() == 1)) ||
                        ((configInfo.getType() == 0) && (mList.getCate() == 2))) {
                    mAdapter.setSelectItem(item.getStickerId());
                } else {
                    mAdapter.setSelectItem(-1);
                }
            }
        }
    }
}
