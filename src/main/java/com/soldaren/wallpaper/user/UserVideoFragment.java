/*
 * Displays the user's saved live-wallpaper videos in a three-column grid, with no paging and no
 * pull-to-refresh. BaseListFragment drives it through the getList/getAdapter hooks. Each item's
 * settings button opens a bottom popup: it can add the video to the auto-change list after unlock
 * and download checks, or remove it after a confirmation. Item removal and clear() both call
 * onListUpdate, which updates the host UserVideoActivity's clear button through updateClearView
 * before passing the message to the base class.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserVideoAdapter;
import com.soldaren.wallpaper.controller.origin.OriginManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.UserVideoList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.detail.old.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.main.VideoHomeFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

public class UserVideoFragment extends BaseListFragment<UserVideoList, UserVideoAdapter> {

    /**
     * Attaches an empty argument Bundle, so the fragment carries no arguments and reads all its
     * data from the shared list.
     */
    public static UserVideoFragment newInstance() {
        Bundle args = new Bundle();
        UserVideoFragment fragment = new UserVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Three columns with a 1dp gap both ways, converted to pixels through dip2px.
        setLayoutManager(new SafeGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1.0F), CommonUtils.dip2px(1.0F)));

        CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
        emptyView.setEmptyTip("您还没有收藏视频桌面，快去挑选吧~");
        // The empty-state button only acts when a MainActivity instance already exists. It
        // restarts it, switches to bottom tab 1, and passes 30000 to changeTab only if that tab is
        // a VideoHomeFragment.
        emptyView.setEmptyClickListener("去挑选", v -> {
            if (mActivity == null) {
                return;
            }
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null) {
                MainActivity.start(mActivity, null);
                Fragment fragment = mainActivity.changeBottom(1);
                if (fragment instanceof VideoHomeFragment) {
                    ((VideoHomeFragment) fragment).changeTab(30000);
                }
            }
        });
        setEmptyView(emptyView);

        // Both listeners are set on mAdapter with no null check, so it must already exist once
        // super.initViews() returns.
        mAdapter.setOnSettingClickListener(new SettingClickHandler());
        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("我的视频桌面列表"));
    }

    /**
     * 弹出底部设置对话框
     */
    private class SettingClickHandler implements UserVideoAdapter.OnSettingClickListener {

        /**
         * Builds a fresh popup on every tap. Each of its three buttons dismisses it, and the popup
         * is only shown after all listeners are wired.
         */
        @Override
        public void onSettingClick(int position, VideoData videoData) {
            // Drops taps that isFastClick reports as too quick, so rapid taps open one popup
            // rather than several stacked ones.
            if (CommonUtils.isFastClick()) {
                return;
            }
            View dialogView = View.inflate(mActivity, R.layout.wallpaperdd_userlivewallpaper_settings_dialog, null);
            BottomPopupWindow dialog = new BottomPopupWindow.Builder(mActivity).setContentView(dialogView).build();
            TextView addCurrentTv = dialogView.findViewById(R.id.add_current_tv);
            addCurrentTv.setOnClickListener(v -> {
                if (mActivity == null) {
                    return;
                }
                // Unlock rule for original videos: logged out, they are always refused. Logged in,
                // they pass only if OriginManager reports them unlocked or the uploader suid
                // equals the current user id. Non-original videos skip both checks.
                if (!WallpaperLoginUtils.getInstance().isLogin()) {
                    if (videoData.original) {//原创无法在非登录状态下添加到当前使用
                        ToastUtils.showShort("原创资源需要先解锁哟~");
                        dialog.dismiss();
                        return;
                    }
                } else if (videoData.original && !OriginManager.getInstance().isUnLocked(videoData.getDataid()) &&
                        videoData.suid != WallpaperLoginUtils.getInstance().getUserId()) {
                    ToastUtils.showShort("原创资源需要先解锁哟~");
                    dialog.dismiss();
                    return;
                }
                // A missing path is filled from the cache key of the url and written back onto
                // videoData, so later checks reuse it.
                if (StringUtils.isEmpty(videoData.path)) {
                    videoData.path = CacheUtils.generateCacheKey(videoData.url, true);
                }
                // Only videos whose file exists on disk can be added.
                if (!FileUtils.fileExists(videoData.path)) {
                    ToastUtils.showShort("下载后才能添加到当前使用哦~");
                    dialog.dismiss();
                    return;
                }
                // The cast expects the list registered under LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST
                // to be an AutoChangeLiveWallpaperList. indexOf guards against adding the same
                // video twice.
                AutoChangeLiveWallpaperList autoChangeList = ((AutoChangeLiveWallpaperList)
                        WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST));
                int index = autoChangeList.indexOf(videoData);
                if (index >= 0) {
                    ToastUtils.showShort("已经添加到了当前使用");
                    dialog.dismiss();
                    return;
                }
                autoChangeList.addData(videoData);
                ToastUtils.showShort("添加到当前使用成功");
                dialog.dismiss();
            });

            TextView deleteTv = dialogView.findViewById(R.id.delete_tv);
            deleteTv.setOnClickListener(v -> {
                // The popup is dismissed straight after the confirmation opens (see below), so
                // only the alert stays on screen while the user decides.
                if (mActivity == null || videoData == null) {
                    return;
                }

                new DDAlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("确认要移除该视频吗？")
                        .setLeftButton("确定", dialog1 -> {
                            if (mList == null) {
                                return;
                            }
                            // The item is removed from the list first. The matching download is
                            // cancelled only for positive ids, because its cache key combines the
                            // url with the id.
                            mList.removeById(videoData.getDataid());
                            if (videoData.getDataid() > 0) {
                                String cacheKey = CommonUtils.generateDatabaseDownCacheKey(videoData.url, videoData.getDataid());
                                DownloadManager.getInstance().cancelDownload(cacheKey);
                            }
                            // The list is reported as freshly loaded before the adapter is
                            // notified, so the clear button reflects the new size. The removed
                            // position is then notified as both removed and changed.
                            onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
                            if (mAdapter!= null) {
                                mAdapter.notifyDataItemRemoved(position);
                                mAdapter.notifyDataItemChanged(position);
                            }
                            dialog1.dismiss();
                        })
                        .setRightButton("取消", null)
                        .show();
                dialog.dismiss();
            });

            TextView cancelTv = dialogView.findViewById(R.id.cancel_tv);
            cancelTv.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        // No request is made. The list already held by WallpaperListManager is treated as
        // successfully loaded.
        onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
    }

    @Override
    public void onDestroyView() {
        // Lets the adapter release its resources before the base class tears down the view.
        mAdapter.onDestory();
        super.onDestroyView();
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);
        // Each tap is logged twice, as a statistics event and as a data-manager call whose null
        // callback ignores the result.
        BaseUmengEvent.logClickListItem("我的视频桌面");
        AppDepend.Ins.provideDataManager().logClickListItem("我的视频桌面").enqueue(null);
        if (mList != null) {
            // The detail screen receives the list id and tapped position, so it pages through this
            // same list.
            WallpaperActivity_V2.start(mActivity, mList.getListID(), position, null, null,
                    null, false);
        }
    }

    @Override
    protected void onListUpdate(MelnodexList list, int msg) {
        // Only the two success messages refresh the clear button. Every message still reaches the
        // base implementation.
        if ((msg == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA || msg == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA)) {
            updateClearView();
        }
        super.onListUpdate(list, msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null && mList != null && mList.getListSize() > 0) {
            // Rebinds every item with the "payload_download_status" payload, so download state
            // changed while away is redrawn without a full rebind.
            mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_download_status");
        }
    }

    private void updateClearView() {
        if (mList == null) {
            return;
        }
        // The clear button is shown only when the list has at least one item, and only if the host
        // is a UserVideoActivity.
        if (mList.getListSize() < 1) {
            if (mActivity instanceof UserVideoActivity) {
                ((UserVideoActivity) mActivity).showClearView(false);
            }
        } else {
            if (mActivity instanceof UserVideoActivity) {
                ((UserVideoActivity) mActivity).showClearView(true);
            }
        }
    }

    public void clear() {
        // Once confirmed, empties the list and calls DownloadManager.stopAll(), which stops every
        // download rather than only this list's. It then refreshes the clear button and redraws
        // the whole adapter.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确认要删除所有收藏视频吗？")
                .setLeftButton("确定", dialog -> {
                    if (mList != null) {
                        mList.removeAll();
                    }
                    DownloadManager.getInstance().stopAll();
                    onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                })
                .setRightButton("取消", null)
                .show();
    }

    @Override
    protected UserVideoAdapter getAdapter() {
        return new UserVideoAdapter(mActivity, mList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    @Override
    protected UserVideoList getList() {
        // The cast expects the list registered under LID_USER_LIVEWALLPAPER_LIST to be a
        // UserVideoList.
        return (UserVideoList)WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
    }

    @Override
    protected boolean isCanLoadMore() {
        // Paging and refresh are both off, so the list is shown as WallpaperListManager holds it.
        return false;
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // Returning null means no native ads are mixed into this grid.
        return null;
    }
}
