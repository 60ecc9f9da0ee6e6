/*
 * Shows category labels as a tab of the search results: a two-column grid over the category label
 * list that WallpaperListManager returns for this page's fixed categoryId. The list can be
 * refreshed but has no paging. A footer with a "more" control opens CategoryActivity instead, and
 * a blank 12dp header adds space at the top. Label clicks are debounced, range-checked, recorded
 * in statistics and reported to the server, then routed to that label's category detail. Clicking
 * the tab again scrolls to the top and refreshes, while show and hide do nothing.
 */
package com.soldaren.wallpaper.ui.search.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CategoryLabelList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.reqeust.CategoryLabelData;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.search.adapter.SearchCategoryAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 本类用于搜索结果分类标签页
 *
 */
public class SearchCategoryFragment extends BaseListFragment<CategoryLabelList, SearchCategoryAdapter>
        implements BottomFragmentSwitchInter {

    // 本页面对应的categoryId
    private final int categoryId = 9999;

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        // Paging is off; the footer's "more" control takes its place by leaving for the full
        // category screen.
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 初始化加载更多view
        View loadMoreView = createLoadMoreView();
        // mAdapter and mListRv are used right after super.initViews, so the base setup must have
        // created them by this point.
        mAdapter.addFootView(loadMoreView);
        mAdapter.addHeaderView(createHeaderView());

        int padding = (int) DensityUtils.dp2px(14);
        // There is 14dp of horizontal padding around the grid, with 8dp gaps between cells from
        // the decoration below.
        mListRv.setPadding(padding, 0, padding, 0);

        setLayoutManager(new FixGridLayoutManager(mActivity, 2));
        addItemDecoration(new CommonAdapterGridItemDecoration(DensityUtils.dp2px(8), DensityUtils.dp2px(8)));
    }

    @Override
    protected void onItemClick(View v, RecyclerView.ViewHolder vh, int position) {
        // super runs before the fast-click guard, so the base handling happens even for a click
        // that is then ignored here.
        super.onItemClick(v, vh, position);
        if (CommonUtils.isFastClick()) {
            return;
        }
        onCategoryItemClick(position);
    }

    @Override
    protected SearchCategoryAdapter getAdapter() {
        return new SearchCategoryAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // No native ad adapter is supplied for this list.
        return null;
    }

    @Override
    protected CategoryLabelList getList() {
        return WallpaperListManager.getInstance().getCategoryLabelList(categoryId);
    }

    @Override
    public void reClick() {
        scrollToTopRefresh();
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    private View createLoadMoreView() {
        View loadMoreView = View.inflate(mActivity, R.layout.wallpaperdd_category_label_load_more_view, null);
        loadMoreView.findViewById(R.id.load_more_ll).setOnClickListener(this::onLoadMoreClick);
        return loadMoreView;
    }

    private View createHeaderView() {
        View headerView = new View(mActivity);
        ViewGroup.LayoutParams layoutParams= new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DensityUtils.dp2px(12));
        headerView.setLayoutParams(layoutParams);
        return headerView;
    }

    private void onLoadMoreClick(View v) {
        // A debounced footer click is counted in statistics before CategoryActivity opens.
        if (CommonUtils.isFastClick()) {
            return;
        }
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SEARCH_CATEGORY_LIST_MORE_CLICK");
        CategoryActivity.start(mActivity);
    }

    private void onCategoryItemClick(int position) {
        // With 4 labels, only positions 0 to 3 pass; any other index is ignored.
        if (position < 0 || position >= mList.getListSize()) {
            return;
        }
        CategoryLabelData labelData = mList.getListData(position);
        if (labelData != null) {
            BaseUmengEvent.logClickListItem("搜索分类榜");
            // Reports the click to the server with the page categoryId and the label id; no
            // callback is passed, so the result is not handled here.
            AppDepend.Ins.provideDataManager().logClassLabelClick(categoryId, labelData.getId()).enqueue(null);
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CATEGORY_LABEL_LIST_CLICK",
                    "搜索分类榜_" + labelData.getName());
            // The same "搜索分类榜" source string is used for the list-item event, the statistics key
            // and the router call.
            RouterManger.categoryDetail(mActivity, categoryId, "搜索分类榜", labelData.getId());
        }
    }

    public static SearchCategoryFragment newInstance() {
        // The fragment is given an empty Bundle as its arguments.
        Bundle args = new Bundle();
        SearchCategoryFragment fragment = new SearchCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
