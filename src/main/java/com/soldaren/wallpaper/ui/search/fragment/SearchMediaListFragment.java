/*
 * Shows the results of a keyword search as a three-column grid of wallpapers or videos, with
 * native ads, refresh and load-more. newInstance stores keyword, operate and the video flag in the
 * arguments bundle, and getList reads them back into fields and builds the SearchWallpaperListV2
 * that both the adapter and the click handler use. A tap opens WpDetailActivity on that list at
 * the tapped position and then sends several statistics events. For admin users, a long-press adds
 * the item to the admin list before the base long-press handling runs.
 */
package com.soldaren.wallpaper.ui.search.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.adapter.WallpaperListAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.SearchWallpaperListV2;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.HashMap;

/**
 * 简介：搜索界面中的壁纸/视频列表
 */
public class SearchMediaListFragment extends BaseListFragment<SearchWallpaperListV2, WallpaperListAdapter> {
    /**
     * These keys tie newInstance to getList, so a change to either side must keep the three names
     * matching.
     */
    private static final String KEY_KEYWORD = "key_keyword";
    private static final String KEY_OPERATE = "key_operate";
    private static final String KEY_IS_VIDEO = "key_isvideo";

    private String keyword;
    private String operate;
    private boolean isVideo;

    /**
     * The same object getList returns as mList; onItemClick reads this field rather than mList.
     */
    private SearchWallpaperListV2 searchList;

    /**
     * Android needs a public no-argument constructor to recreate a fragment, and the search values
     * then come back from the saved arguments.
     */
    public SearchMediaListFragment() {
    }

    public static SearchMediaListFragment newInstance(String keyword, String operate, boolean isVideo) {
        SearchMediaListFragment fragment = new SearchMediaListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_KEYWORD, keyword);
        args.putString(KEY_OPERATE, operate);
        args.putBoolean(KEY_IS_VIDEO, isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // The ad subclass turns off the left and end padding, since the RecyclerView here already
        // has 12dp side padding.
        return new ListNativeAd("搜索") {
            @Override
            protected boolean isShowLeftEndPadding() {
                return false;
            }
        };
    }

    @Override
    protected String getFailedText() {
        return getString(R.string.wallpaperdd_search_error_text);
    }

    @Override
    protected void initViews() {
        super.initViews();
        int padding = (int) DensityUtils.dp2px(12);
        // 12dp side padding and the 6dp item decoration together set the gutters between and
        // around the three columns.
        mListRv.setPadding(padding, 0, padding, 0);
        mListRv.setHasFixedSize(true);
        setLayoutManager(new FixGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(6), CommonUtils.dip2px(6)));
        View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_search_empty_page, null);
        setEmptyView(emptyView);
    }

    @Override
    protected WallpaperListAdapter getAdapter() {
        return new WallpaperListAdapter(mActivity, mList);
    }

    @Override
    protected SearchWallpaperListV2 getList() {
        // With no arguments there is no list, and keyword, operate and isVideo keep their defaults
        // (null, null, false).
        if (null == getArguments()) {
            return null;
        }
        keyword = getArguments().getString(KEY_KEYWORD);
        operate = getArguments().getString(KEY_OPERATE);
        isVideo = getArguments().getBoolean(KEY_IS_VIDEO);
        // The flag picks the type string: isVideo true gives "video", false gives "pic"; the flag
        // is also passed on by itself.
        searchList = new SearchWallpaperListV2(keyword, isVideo? "video" : "pic",
                operate, isVideo);
        return searchList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_wallpaper_list_view;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
        if (WallpaperLoginUtils.getInstance().isAdmin()) {
            // Checks bounds first, so a position past the data, such as 30 in a list of 30 items,
            // adds nothing.
            if (null != mList && position < mList.getListSize()) {
                AdminUtil.dataAddToList(mActivity, mList.getListData(position));
            }
        }
        // The base handler still runs for everyone and decides whether the long-press is consumed.
        return super.onItemLongClick(v, holder, position);
    }

    @Override
    protected void onItemClick(View v,
                               RecyclerView.ViewHolder holder,
                               int position) {
        super.onItemClick(v, holder, position);

        if (mActivity == null) {
            return;
        }
        // Only real data positions open the detail screen; for example, size 30 with position 30
        // is ignored.
        if (searchList != null && searchList.getListSize() > position) {
            WpDetailActivity.start(mActivity, searchList, position);
            // Logs after the detail activity is started, using the data id of the same item passed
            // to it.
            logClick(isVideo, searchList.getListData(position).getDataid());
        }
    }

    /**
     * Sends one click to several sinks: a StatisticsHelper event with type, keyword and data id,
     * two search result Umeng events, a generic list item click event, and a server request passed
     * no callback, so its response is not handled here.
     */
    protected void logClick(boolean isVideo, int dataId) {
        HashMap<String, String> map = new HashMap<>();

        // The label comes from the isVideo parameter, not the field, so callers decide how the
        // click is sorted.
        if (isVideo) {
            map.put("type", "视频桌面");
        } else {
            map.put("type", "静态壁纸");
        }
        map.put("keyword", keyword);
        map.put("dataid", String.valueOf(dataId));
        StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_SEARCH", map);

        UmengEvent.logSearchResultListClick(isVideo ? "视频" : "壁纸");
        UmengEvent.logSearchResultItemClick(keyword, dataId);

        BaseUmengEvent.logClickListItem("搜索");
        AppDepend.Ins.provideDataManager().logClickListItem("搜索", dataId, keyword).enqueue(null);
    }

}
