/*
 * Shows the labels of one category class as a three-column grid that can be refreshed but not
 * paged, with a footer entry below the grid. A tap on a label, or on the footer, records
 * statistics and opens the category detail screen for that label. A long press passes the label's
 * ids and name to a listener set by the host. The class id and name travel in the fragment
 * arguments built by newInstance and are read back in getList, which also fetches that class's
 * label list from WallpaperListManager for the other methods to use.
 */
package com.soldaren.wallpaper.ui.category;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CategoryLabelList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.reqeust.CategoryLabelData;
import com.soldaren.wallpaper.ui.category.adapter.CategoryLabelAdapter;
import com.soldaren.wallpaper.ui.category.listener.ICategoryLabelAddDataListener;
import com.soldaren.wallpaper.ui.category.listener.ICategoryOverScrollListener;

public class CategoryLabelListFragment extends BaseListFragment<CategoryLabelList, CategoryLabelAdapter> {
    /**
     * Argument keys written by newInstance and read by getList; the two must stay in step.
     */
    private static final String CATE_CLASS_ID_KEY = "key_cate_class_id";
    private static final String CATE_CLASS_NAME_KEY = "key_cate_class_name";

    /**
     * Filled from the arguments in getList; if the fragment has no arguments these stay 0 and
     * null.
     */
    private int categoryClassId;
    private String categoryClassName;

    /**
     * Supplied by the host and cleared in onDestroy; while it is null, long presses forward
     * nothing.
     */
    private ICategoryLabelAddDataListener labelAddDataListener;

    private ICategoryOverScrollListener overScrollListener;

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
        return false;
    }

    @Override
    protected void initListViews() {
        super.initListViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // 在底部添加“更多”入口
        View loadMoreView = createLoadMoreView();
        mAdapter.addFootView(loadMoreView);

        int horizontal = (int) DensityUtils.dp2px(13f);
        mListRv.setPadding(horizontal, 0, horizontal, 0);

        // Three labels per row.
        setLayoutManager(new FixGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(DensityUtils.dp2px(13f),
                DensityUtils.dp2px(16f), DensityUtils.dp2px(18f)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping both host callbacks means this fragment no longer holds references to its host
        // once destroyed.
        overScrollListener = null;
        labelAddDataListener = null;
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);
        handleItemClick(position, false);
    }

    @Override
    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        // Only in-range positions with non-null data are forwarded, and the base class result is
        // returned in every case, so the base class alone decides whether the long press is
        // consumed.
        if (labelAddDataListener != null) {
            if (position >= 0 && position < mList.getListSize()) {
                CategoryLabelData categoryLabelData = mList.getListData(position);
                if (categoryLabelData != null) {
                    labelAddDataListener.onLongClick(categoryClassId, categoryLabelData.getId(), categoryLabelData.getName());
                }
            }
        }
        return super.onItemLongClick(view, viewHolder, position);
    }

    /**
     * Public hook that lets the host start the base class refresh from outside the fragment.
     */
    public void refreshData() {
        startRefreshing();
    }

    /**
     * Id and name go into the arguments bundle, which the system keeps when it recreates the
     * fragment, rather than into fields.
     */
    public static CategoryLabelListFragment newInstance(int categoryClassId, String categoryClassName) {
        Bundle args = new Bundle();
        args.putInt(CATE_CLASS_ID_KEY, categoryClassId);
        args.putString(CATE_CLASS_NAME_KEY, categoryClassName);
        CategoryLabelListFragment fragment = new CategoryLabelListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setLabelAddDataListener(ICategoryLabelAddDataListener labelAddDataListener) {
        this.labelAddDataListener = labelAddDataListener;
    }

    public void setOverScrollerListener(ICategoryOverScrollListener listener) {
        overScrollListener = listener;
    }

    @Override
    protected CategoryLabelAdapter getAdapter() {
        return new CategoryLabelAdapter(mActivity, mList);
    }

    @Override
    protected CategoryLabelList getList() {
        CategoryLabelList list = null;
        // With no arguments the list is null and the id and name fields are left unset.
        if (getArguments() == null) {
            return list;
        }

        categoryClassId = getArguments().getInt(CATE_CLASS_ID_KEY);
        categoryClassName = getArguments().getString(CATE_CLASS_NAME_KEY);
        // The list comes from the shared manager keyed by class id, so the fragment displays
        // whatever list the manager holds for that id.
        return WallpaperListManager.getInstance().getCategoryLabelList(categoryClassId);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    /**
     * Does nothing if the position falls outside 0..size-1 or the entry is null. A normal tap
     * records a list-item click, sends a label-click log request and records an event tagged
     * "className_labelName" (class "Anime" and label "Cat" give "Anime_Cat"). The footer path
     * records only the more-click event. Both paths then open the detail screen for the label at
     * that position.
     */
    private void handleItemClick(int position, boolean isMoreClick) {
        if (position >= 0 && position < mList.getListSize()) {
            CategoryLabelData data = mList.getListData(position);
            if (data != null) {
                if (isMoreClick) {
                    StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CATEGORY_LABEL_LIST_MORE_CLICK", categoryClassName);
                } else {
                    BaseUmengEvent.logClickListItem("分类_" + categoryClassName);
                    // The request is enqueued with a null callback, so its response is not handled
                    // here.
                    AppDepend.Ins.provideDataManager().logClassLabelClick(categoryClassId, data.getId()).enqueue(null);
                    StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CATEGORY_LABEL_LIST_CLICK", categoryClassName + "_" + data.getName());
                }
                RouterManger.categoryDetail(mActivity, categoryClassId, categoryClassName, data.getId());
            }
        }
    }

    private View createLoadMoreView() {
        View loadMoreView = View.inflate(mActivity, R.layout.wallpaperdd_category_label_load_more_view, null);
        // Only the inner load_more_ll view is clickable, not the whole footer.
        loadMoreView.findViewById(R.id.load_more_ll).setOnClickListener(this::onLoadMoreClick);
        return loadMoreView;
    }

    /**
     * The footer passes position 0, so the detail screen opens on the first label; if the list is
     * empty handleItemClick does nothing.
     */
    private void onLoadMoreClick(View view) {
        handleItemClick(0, true);
    }
}
