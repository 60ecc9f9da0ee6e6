/*
 * Shows a three-column grid of original works, with pull-to-refresh and load-more enabled. A flag
 * in the fragment arguments chooses between a video and a non-video list. getList and getAdapter
 * supply the base list fragment's data source and adapter, and getList is also where the video
 * flag is read, so click logging depends on it having run. Tapping an item opens the detail screen
 * at that position and clears the item's new badge, both in memory and in shared preferences under
 * a key built from the item id. A long press lets admins copy an item, and tapping the bottom tab
 * again scrolls to the top and refreshes.
 */
package com.soldaren.wallpaper.ui.original;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.WallpaperListAdapter;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.OriginWallpaperList;
import com.soldaren.wallpaper.list.OriginalList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 功能描述：原创壁纸列表
 */
public class OriginListFragment extends BaseListFragment<OriginWallpaperList, WallpaperListAdapter> implements BottomFragmentSwitchInter {
    private static final String VIDEO_LIST_KEY = "key_is_video_list";
    private boolean isVideoList = false;

    /**
     * The flag is stored in the arguments Bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static OriginListFragment newInstance(boolean isVideoList) {
        OriginListFragment fragment = new OriginListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(VIDEO_LIST_KEY, isVideoList);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Cells are 6dp apart, and the list gets 12dp of horizontal padding with none at the top
        // or bottom.
        int space = CommonUtils.dip2px(6);
        int padding = (int) DensityUtils.dp2px(12);
        mListRv.setPadding(padding, 0, padding, 0);
        mListRv.setHasFixedSize(true);
        setLayoutManager(new FixGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(space, space));
    }

    @Override
    protected OriginWallpaperList getList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isVideoList = bundle.getBoolean(VIDEO_LIST_KEY);
        }
        // Without arguments the flag stays false and the list is built as a non-video list.
        return new OriginWallpaperList(90001, isVideoList);
    }

    @Override
    protected WallpaperListAdapter getAdapter() {
        return new WallpaperListAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Releases the list before the base class tears down the views; the null check covers a
        // view destroyed before the list was created.
        if (mList != null) {
            mList.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        super.onItemClick(view, vh, position);
        // The base handler has already run, so the fast-click guard only throttles this screen's
        // own handling.
        if (CommonUtils.isFastClick()) {
            return;
        }

        // Guards against a stale position after the list shrinks; for example, position 5 with 5
        // items returns early.
        if (mList == null || position >= mList.getListSize()) {
            return;
        }

        // The detail screen opens before the data null check, so it starts even for a null entry;
        // only the logging and the badge update are skipped.
        WpDetailActivity.start(mActivity, mList, position);
        BaseData data = mList.getListData(position);
        if (data == null || mAdapter == null) {
            return;
        }

        BaseUmengEvent.logClickListItem(isVideoList ? "原创_视频" : "原创_图片");
        UmengEvent.logOriginalListClick("video", data.getDataid());
        // 标记为已读
        if (data instanceof VideoData) {
            VideoData videoData = (VideoData) data;
            if (videoData.isnew == 1) {
                videoData.isnew = 0;
                mAdapter.notifyPayloadUpdateNewMessage(position);//更新 new 角标
                SPUtils.savePrefBoolean(CommonUtils.getAppContext(), OriginalList.getOriginListClickKey(data.getDataid()), true);
            }
        } else if (data instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) data;
            if (wallpaperData.isnew) {
                wallpaperData.isnew = false;
                mAdapter.notifyPayloadUpdateNewMessage(position);//更新 new 角标
                SPUtils.savePrefBoolean(CommonUtils.getAppContext(), OriginalList.getOriginListClickKey(data.getDataid()), true);
            }
        }
    }

    @Override
    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
        // Only admins get the copy action; the base handler still runs and its result is returned
        // for every user.
        if (WallpaperLoginUtils.getInstance().isAdmin() && mList != null) {
            BaseData data = mList.getListData(position);
            AdminUtil.dataAddToList(mActivity, data);
        }
        return super.onItemLongClick(view, vh, position);
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    /**
     * Tab hide and show need no work here, so both callbacks are left empty.
     */
    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    @Override
    public void reClick() {
        scrollToTopRefresh();
    }
}
