package com.soldaren.wallpaper.ui;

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
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.adapter.WallpaperListAdapter;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 通用的壁纸/视频列表页: 按列表ID从服务器取数据, 网格显示, 点击进入详情.
 * 首页各tab (最热、最新、分类...) 和自动换壁纸页都用它.
 */
public class WallpaperListFragment extends BaseListFragment<WallpaperList, WallpaperListAdapter> implements BottomFragmentSwitchInter {
    private static final String KEY_IS_VIDEO = "key_is_video";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_NAME = "key_list_name";
    private static final String KEY_STATISTICS_NAME = "key_statistics_name";

    private boolean isVideo = false;
    private int listId;
    private String listName;
    private String statisticsName;
    private ListNativeAd nativeAd;

    /**
     * @param isVideo        是否是视频列表
     * @param listId         列表ID
     * @param listName       列表名称, 同时用作广告位页面名
     * @param statisticsName 点击统计用的名称
     */
    public static WallpaperListFragment newInstance(boolean isVideo, int listId, String listName, String statisticsName) {
        WallpaperListFragment fragment = new WallpaperListFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_VIDEO, isVideo);
        args.putInt(KEY_LIST_ID, listId);
        args.putString(KEY_LIST_NAME, listName);
        args.putString(KEY_STATISTICS_NAME, statisticsName);
        fragment.setArguments(args);
        return fragment;
    }

    public static WallpaperListFragment newInstance(boolean isVideo, int listId, String listName) {
        return newInstance(isVideo, listId, listName, listName);
    }

    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isVideo = args.getBoolean(KEY_IS_VIDEO, false);
            listId = args.getInt(KEY_LIST_ID);
            listName = args.getString(KEY_LIST_NAME);
            statisticsName = args.getString(KEY_STATISTICS_NAME);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        int space = CommonUtils.dip2px(6);
        int padding = (int) DensityUtils.dp2px(12);
        mListRv.setPadding(padding, 0, padding, 0);
        mListRv.setHasFixedSize(true);
        // 视频列表的列数由服务器配置, 图片列表固定3列
        int column = isVideo ? ServerConfig.getInt(ServerConfig.VIDEO_LIST_ITEM_COLUMN, 3) : 3;
        setLayoutManager(new FixGridLayoutManager(mActivity, column > 0 ? column : 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(space, space));
    }

    @Override
    protected WallpaperList getList() {
        // getList runs before the views are set up, so the arguments are read here.
        parseArguments();
        return new WallpaperList(listId);
    }

    @Override
    protected WallpaperListAdapter getAdapter() {
        return new WallpaperListAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        if (nativeAd == null) {
            nativeAd = new ListNativeAd(StringUtils.isEmpty(listName) ? "列表" : listName);
        }
        return nativeAd;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isLazyLoadData() {
        // 在ViewPager中, 只有显示出来时才加载
        return true;
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        super.onItemClick(view, vh, position);
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (mList == null || position < 0 || position >= mList.getListSize()) {
            return;
        }

        WpDetailActivity.start(mActivity, mList, position);
        BaseData data = mList.getListData(position);
        if (data == null || mAdapter == null) {
            return;
        }

        if (!StringUtils.isEmpty(statisticsName)) {
            BaseUmengEvent.logClickListItem(statisticsName);
        }
        // 标记为已读, 只更新 new 角标
        if (data instanceof VideoData) {
            VideoData videoData = (VideoData) data;
            if (videoData.isnew == 1) {
                videoData.isnew = 0;
                mAdapter.notifyPayloadUpdateNewMessage(position);
            }
        } else if (data instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) data;
            if (wallpaperData.isnew) {
                wallpaperData.isnew = false;
                mAdapter.notifyPayloadUpdateNewMessage(position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (mList != null) {
            mList.onDestroy();
        }
        super.onDestroyView();
        if (nativeAd != null) {
            nativeAd.onDestroy();
            nativeAd = null;
        }
    }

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
