/*
 * Shows the user's supported original wallpapers as a three-column grid that pages by load-more
 * but not pull-to-refresh, backed by a shared list fetched from WallpaperListManager by id.
 * Tapping an item logs the click to two analytics channels and the data manager, then opens the
 * detail activity with that list's id and the tapped position. A per-item settings popup adds a
 * downloaded video or image to the matching auto-change list, after checking the file exists
 * locally and is not already there. onResume rebinds every item with a download-status payload so
 * status changed on other screens shows on return.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserSupportAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.UserSupportOriginList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.old.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.original.OriginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

/**
 * 功能描述：我支持的原创图片列表
 * <p>
 */

public class UserSupportOriginFragment extends BaseListFragment<UserSupportOriginList, UserSupportAdapter> {
    /**
     * The Bundle is empty; the fragment reads no arguments.
     */
    public static UserSupportOriginFragment newInstance() {
        Bundle args = new Bundle();
        UserSupportOriginFragment fragment = new UserSupportOriginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // 不需要adapter广告
        return null;
    }

    @Override
    protected boolean isCanRefresh() {
        // 不需要下拉刷新
        return false;
    }

    @Override
    protected boolean isCanLoadMore() {
        // 需要加载更多
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Three items per row, with 1dp spacing on both axes from the decoration.
        setLayoutManager(new SafeGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1.0F), CommonUtils.dip2px(1.0F)));

        CustomEmptyView mEmptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
        mEmptyView.setEmptyTip("您还没有支持过原创哦，去看看吧~");
        // Opens the original-wallpaper page and finishes the hosting activity, so going back does
        // not land on this empty list again.
        mEmptyView.setEmptyClickListener("去挑选", v -> {
            if (mActivity != null) {
                OriginActivity.start(mActivity);
                mActivity.finish();
            }
        });
        setEmptyView(mEmptyView);

        // Settings taps open the popup built in SettingClickListener; head clicks are tagged with
        // this page name for logging.
        mAdapter.setOnSettingClickListener(new SettingClickListener());
        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener()
                .setLogPage("我支持的原创图片列表"));
    }

    @Override
    public void onDestroyView() {
        // Lets the adapter release its own resources; the null check covers a view torn down
        // before an adapter was created.
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    protected UserSupportAdapter getAdapter() {
        return new UserSupportAdapter(mActivity, mList);
    }

    @Override
    protected UserSupportOriginList getList() {
        // The cast holds only while the manager maps this id to a UserSupportOriginList; the
        // detail activity later looks up the same list by its id.
        return (UserSupportOriginList) WallpaperListManager.getInstance()
                .getWallpaperList(WallpaperListManager.LID_USER_SUPPORT_ORIGIN_LIST);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);
        StatisticsHelper.onEvent(mActivity, "EVENT_CLICK_MY_SUPPORT_ORIGIN_LIST");
        // 打点
        BaseUmengEvent.logClickListItem("我支持的原创图片");
        // enqueue(null) sends the log request with no callback, so its result is ignored.
        AppDepend.Ins.provideDataManager().logClickListItem("我支持的原创图片").enqueue(null);

        if (mList != null) {
            // The detail screen gets the list id plus the tapped index, so it pages through the
            // same shared list starting at this item.
            WallpaperActivity_V2.start(mActivity, mList.getListID(), position,
                    null, null, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The payload lets the adapter refresh only download status rather than rebinding whole
        // items; with 30 items the range is 0 to 30.
        if ((mAdapter != null) && (mList != null) && (mList.getListSize() > 0)) {
            mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(),
                    "payload_download_status");
        }
    }

    private class SettingClickListener implements UserSupportAdapter.OnSettingClickListener {

        @Override
        public void onSettingClick(int position, BaseData data) {
            // Drops rapid repeat taps so a double tap does not stack two popups.
            if (CommonUtils.isFastClick()) {
                return;
            }
            View settingDialogContainer = View.inflate(mActivity, R.layout.wallpaperdd_userlivewallpaper_settings_dialog, null);
            BottomPopupWindow bottomPopupWindow = new BottomPopupWindow.Builder(mActivity)
                    .setContentView(settingDialogContainer)
                    .build();

            TextView addCurrentTv = settingDialogContainer.findViewById(R.id.add_current_tv);
            View deleteTv = settingDialogContainer.findViewById(R.id.delete_tv);

            // Only "add to current" and cancel are offered here.
            deleteTv.setVisibility(View.GONE);
            addCurrentTv.setOnClickListener(v -> {
                if (mActivity == null) {
                    return;
                }
                // Videos go to the live-wallpaper list; any other item must be a WallpaperData for
                // the cast below.
                if (data instanceof VideoData) {
                    VideoData videoData = (VideoData) data;
                    // An empty path is filled from the cache key of the url and stored on the
                    // item, so a video cached earlier is still found.
                    if (StringUtils.isEmpty(videoData.path)) {
                        videoData.path = CacheUtils.generateCacheKey(videoData.url, true);
                    }
                    if (!FileUtils.fileExists(videoData.path)) {
                        ToastUtils.showShort("下载后才能添加到当前使用哦~");
                        bottomPopupWindow.dismiss();
                        return;
                    }
                    AutoChangeLiveWallpaperList currentLiveWallpaperList = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance()
                            .getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
                    // A non-negative index means it is already in the current list, so it is not
                    // added twice.
                    if (currentLiveWallpaperList.indexOf(data) >= 0) {
                        ToastUtils.showShort("已经添加到了当前使用");
                        bottomPopupWindow.dismiss();
                        return;
                    }
                    currentLiveWallpaperList.addData(data);
                    ToastUtils.showShort("添加到当前使用成功");
                } else {
                    WallpaperData wallpaperData = (WallpaperData) data;
                    // Same flow for images: derive the local file path from the url when none is
                    // recorded.
                    if (StringUtils.isEmpty(wallpaperData.localPath)) {
                        wallpaperData.localPath = CommonUtils.getImageFilePath(wallpaperData.url);
                    }
                    if (!FileUtils.fileExists(wallpaperData.localPath)) {
                        ToastUtils.showShort("下载后才能添加到当前使用哦~");
                        bottomPopupWindow.dismiss();
                        return;
                    }
                    AutoChangeImageList currentWallpaperList = (AutoChangeImageList) WallpaperListManager.getInstance()
                            .getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
                    if (currentWallpaperList.indexOf(data) >= 0) {
                        ToastUtils.showShort("已经添加到了当前使用");
                        bottomPopupWindow.dismiss();
                        return;
                    }
                    currentWallpaperList.addData(data);
                    ToastUtils.showShort("添加到当前使用成功");
                }

                // Reached only after a successful add; every early return dismisses the popup
                // itself.
                bottomPopupWindow.dismiss();
            });

            settingDialogContainer.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
                bottomPopupWindow.dismiss();
            });
            bottomPopupWindow.show();
        }
    }
}
