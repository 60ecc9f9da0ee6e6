/*
 * Displays one category's wallpapers as a two-column grid built on BaseListFragment, with native
 * ads supplied through ImageListNativeAd. newInstance stores the category id and the sort type's
 * enum name in the arguments. getList reads them back, records the id in listId and fetches the
 * matching list from WallpaperListManager. initViews sets the spacing, the grid and a click
 * handler that first logs the click and then opens WallpaperActivity_V2 at the tapped position.
 * logListItemClick maps listId to an event name and a label and reports the click through three
 * channels. listId is set only inside getList, so both the logging and the premium flag read 0
 * until getList has run.
 */
package com.soldaren.wallpaper.ui.category.old;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ImageListNativeAd;
import com.soldaren.wallpaper.adapter.WallpaperListAdapter;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.detail.old.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.CommonUtils;

public class CategoryListFragment extends BaseListFragment<WallpaperList, WallpaperListAdapter> {

    /**
     * Argument keys shared by newInstance and getList.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_SORT_TYPE = "key_sort_type";
    private int listId;

    public static CategoryListFragment newInstance(int id, WallpaperList.ESortType sortType) {
        Bundle args = new Bundle();
        args.putInt(KEY_LIST_ID, id);
        // Stored as the constant's name so that getList can turn it back with valueOf; SORT_BY_HOT
        // is saved as the string SORT_BY_HOT.
        args.putString(KEY_SORT_TYPE, sortType.name());
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // Ads in this list are created with the label 分类列表.
        return new ImageListNativeAd("分类列表");
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The same App.getImgSpacing() value is used for both the horizontal and the vertical gap.
        addItemDecoration(new CommonAdapterGridItemDecoration(App.getImgSpacing(), App.getImgSpacing()));

        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        setLayoutManager(layoutManager);

        // If the base class has not created an adapter, no click handler is attached.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new WallpaperListAdapter.OnItemClickListener() {
                @Override
                public void onItemClickListener(ViewHolder viewHolder, int position) {
                    // The click is logged before the destroy check, so it is recorded even when
                    // the activity is already going away.
                    logListItemClick();

                    if (CommonUtils.isDestroy(mActivity)) {
                        return;
                    }

                    // Positions at or past the list size are ignored; with 20 items, position 20
                    // opens nothing.
                    if (mList != null && position < mList.getListSize()) {
                        String sortType = mList.getSortType().toString();

                        boolean isPremium = false;
                        // Only category 28 opens the detail screen with the premium flag set;
                        // every other id passes false.
                        if (listId == 28) {//id 为 28 的专题进入详情时标记为会员专属
                            isPremium = true;
                        }

                        // The list's own ID and label are passed from mList, along with the tapped
                        // position and the sort type as a string.
                        WallpaperActivity_V2.start(mActivity, 0, mList.getListID(), position,
                                null, null, sortType, null, mList.getLabel(), isPremium);
                    }
                }
            });
        }
    }

    private void logListItemClick() {
        if (mList == null) {
            return;
        }

        // Both values stay null for ids without a case, and the statType check below then skips
        // all logging.
        String dotType = null;
        String statType = null;
        switch (listId) {
            case 0:
                dotType = "CLICKPIC_IN_LIST_HOT";
                statType = "最热";
                break;
            case 1:
                dotType = "CLICKPIC_IN_LIST_NEW";
                statType = "最新";
                break;
            case 2:
                dotType = "CLICKPIC_IN_LIST_SHARE";
                statType = "分享榜";
                break;
            case 3:
                dotType = "CLICKPIC_IN_LIST_HIGHRESOLUTION";
                statType = "高清";
                break;
            case 4:
                dotType = "CLICKPIC_IN_LIST_BAIDU";
                statType = "热搜";
                break;
            case 999999998:
                dotType = "CLICKPIC_IN_LIST_SEARCH";
                statType = "搜索";
                break;
            case 11:
                dotType = "CLICKPIC_IN_LIST_MEINV";
                statType = "美女";
                break;
            case 12:
                dotType = "CLICKPIC_IN_LIST_MINGXING";
                statType = "明星名人";
                break;
            case 13:
                dotType = "CLICKPIC_IN_LIST_DONGMAN";
                statType = "动漫游戏";
                break;
            case 14:
                dotType = "CLICKPIC_IN_LIST_DONGWU";
                statType = "动物宠物";
                break;
            case 15:
                dotType = "CLICKPIC_IN_LIST_QICHE";
                statType = "汽车机械";
                break;
            case 16:
                dotType = "CLICKPIC_IN_LIST_PINPAI";
                statType = "品牌logo";
                break;
            case 17:
                dotType = "CLICKPIC_IN_LIST_CHENGSHI";
                statType = "城市风情";
                break;
            case 18:
                dotType = "CLICKPIC_IN_LIST_ZIRAN";
                statType = "自然风光";
                break;
            case 19:
                dotType = "CLICKPIC_IN_LIST_KEJI";
                statType = "科技";
                break;
            case 20:
                dotType = "CLICKPIC_IN_LIST_YUNDONG";
                statType = "运动";
                break;
            case 21:
                dotType = "CLICKPIC_IN_LIST_SHEJI";
                statType = "设计创意";
                break;
            case 22:
                dotType = "CLICKPIC_IN_LIST_WUYU";
                statType = "物语";
                break;
            case 23:
                dotType = "CLICKPIC_IN_LIST_QITA";
                statType = "其他";
                break;
            case 24:
                statType = "男人";
                break;
            case 25:
                dotType = "CLICKPIC_IN_LIST_YINGSHI";
                statType = "影视娱乐";
                break;
            case 26:
                dotType = "CLICKPIC_IN_LIST_QINGGAN";
                statType = "情感";
                break;
            case 27:
                dotType = "CLICKPIC_IN_LIST_WENZI";
                statType = "文字";
                break;
            default:
                break;
        }

        // Only statType gates logging, and events are sent only while mActivity is set.
        if (statType != null) {
            if (mActivity != null) {
                // Each matched click is reported three ways: a StatisticsHelper event, a
                // BaseUmengEvent entry and a call queued through the data manager.
                StatisticsHelper.onEvent(mActivity, dotType);

                BaseUmengEvent.logClickListItem(statType);

                AppDepend.Ins.provideDataManager().logClickListItem(statType).enqueue(null);
            }
        }
    }

    @Override
    protected WallpaperListAdapter getAdapter() {
        return new WallpaperListAdapter(mActivity, mList);
    }

    @Override
    protected WallpaperList getList() {
        // Without arguments, no list is returned and listId stays 0.
        if(getArguments() == null){
            return null;
        }

        listId = getArguments().getInt(KEY_LIST_ID);
        // valueOf accepts only an exact constant name and throws otherwise; newInstance always
        // writes name(), so the round trip matches.
        WallpaperList.ESortType sortType = WallpaperList.ESortType.valueOf(getArguments().getString(KEY_SORT_TYPE));
        MelnodexList list = WallpaperListManager.getInstance().getWallpaperList(0, listId, sortType);
        // A list of any other MelnodexList type yields null instead of a cast failure.
        if (list instanceof WallpaperList) {
            return (WallpaperList) list;
        }

        return null;
    }

    @Override
    protected boolean isCanLoadMore() {
        // Load-more and refresh are both switched on for every category.
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }
}
