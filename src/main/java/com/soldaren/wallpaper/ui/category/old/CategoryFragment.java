/*
 * Shows the category grid in two or three columns, depending on BaseApplicatoin.isWallpaperApp,
 * with loading, failed and content states. onCreateView registers this fragment with
 * WallpaperListManager and requests category info. The manager's callback is posted to a
 * main-looper handler, which stores the list and sets viewState. updateViewState then applies the
 * matching visibility and hands the list to the adapter. Tapping a cell opens one of two list
 * activities, and tapping the failed view asks the manager again. onDestroyView unregisters the
 * listener and nulls rootView so late messages are dropped.
 */
package com.soldaren.wallpaper.ui.category.old;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

@StatisticsPage(value = "分类列表")
public class CategoryFragment extends BaseFragment implements WallpaperListManager.CategoryInfoUpdateListener {

    private CategoryAdaper adapter;
    private static final String TAG = "CategoryFragment";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ViewGroup failedView;
    /**
     * Null until the handler stores the first update; the click listener and updateViewState read
     * it, and the handler replaces it on each update.
     */
    private ArrayList<WallpaperListManager.Category> categories;
    private View rootView;
    private static final String SHOW_SEARCH_TITLE_KEY = "key_show_search_title";

    /**
     * Read in onCreate; it decides whether the title bar is shown and given a
     * MainTitleViewController.
     */
    private boolean showSearchTitle;

    private MainTitleViewController titleViewController;

    public static CategoryFragment newInstance(boolean showSearch) {
        Bundle bundle = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        bundle.putBoolean(SHOW_SEARCH_TITLE_KEY, showSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    private enum ViewState {
        LOADING,
        CONTENT,
        LOAD_FAILED
    }

    /**
     * Starts as LOADING, so the first updateViewState in onCreateView shows only the progress bar.
     */
    ViewState viewState = ViewState.LOADING;

    public CategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, which always supplies the arguments bundle.
        showSearchTitle = getArguments().getBoolean(SHOW_SEARCH_TITLE_KEY, false);
    }

    /**
     * Binds one category cell: it sizes the square image and mask, loads the thumbnail and sets
     * the name and update count.
     */
    public class CategoryAdaper extends BaseQuickAdapter<WallpaperListManager.Category, BaseViewHolder> {

        public CategoryAdaper(@Nullable List<WallpaperListManager.Category> data) {
            super(R.layout.wallpaperdd_category_thumb, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WallpaperListManager.Category item) {
            ImageView imageView = helper.getView(R.id.category_image_thumb);
            ImageView imageMask = helper.getView(R.id.category_image_thumb_mask);
            int columns = BaseApplicatoin.isWallpaperApp() ? 2 : 3;
            // Cells are square and share the width left after the 1dp gaps; with a 1080px screen
            // and 1dp = 3px, two columns give (1080 - 3) / 2 = 538 and three give (1080 - 6) / 3 =
            // 358.
            int size = (ScreenUtils.getScreenWidth() - CommonUtils.dip2px(1) * (columns - 1)) / columns;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    size,
                    size);
                // The image and its mask get identical centred params, so the mask covers the
                // thumbnail exactly.
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(params);
                imageMask.setLayoutParams(params);
            ImageLoaderUtils.displayListImage(item.thumblink, imageView);
            helper.setText(R.id.category_text, item.name);
            // The update count goes through ConvertUtils.convertToWCount before it is inserted
            // after the 更新： label.
            helper.setText(R.id.category_update_number, String.format("更新：%s", ConvertUtils.convertToWCount(item.update_number)));
        }
    }

    private final static int unusedFlag = 1;
    private final int MSG_UPDATE_CATEGORY_INFO = 2001;
    /**
     * Runs on the main looper, so callbacks from any thread touch views only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CATEGORY_INFO:
                    DDLog.d(TAG, "MSG_UPDATE_CATEGORY_INFO received.");
                    // rootView is null once the view is destroyed, so an update that arrives late
                    // is ignored instead of touching released views.
                    if (rootView == null) {
                        return;
                    }
                    categories = (ArrayList<WallpaperListManager.Category>) msg.obj;
                    progressBar.setVisibility(View.INVISIBLE);
                    // A null or empty list is treated as a load failure, which shows the retry
                    // view.
                    if (categories == null || categories.size() == 0) {
                        DDLog.d(TAG,"Show load error.");
                        viewState = ViewState.LOAD_FAILED;
                        updateViewState();
                    } else {
                        viewState = ViewState.CONTENT;
                        updateViewState();
                        DDLog.d(TAG, "show category content");
                    }
                default:
                    break;
            }
        }
    };

    /**
     * The retry shows the spinner and asks the manager again; viewState stays LOAD_FAILED until
     * the next update arrives through the handler.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DDLog.d(TAG, "onclick failedView");
            failedView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            WallpaperListManager.getInstance().retrieveCategoryInfo();
        }
    };

    @Override
    public void onCategoryInfoUpdate(ArrayList<WallpaperListManager.Category> cate_info) {
        DDLog.d(TAG, "onCategoryInfoUpdate, cate_info = " + cate_info);
        Message msg = handler.obtainMessage(MSG_UPDATE_CATEGORY_INFO, cate_info);
        handler.sendMessage(msg);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_category_grid_list, container, false);
        View titleViewLayout = rootView.findViewById(R.id.title_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_gridview);
        if (showSearchTitle) {
            titleViewLayout.setVisibility(View.VISIBLE);
            if (titleViewController == null) {
                titleViewController = new MainTitleViewController();
            }
            titleViewController.initView(mActivity, titleViewLayout);
        } else {
            titleViewLayout.setVisibility(View.GONE);
        }

        // The column count must match the one convert uses to size cells, or the squares would not
        // fill the row.
        if (BaseApplicatoin.isWallpaperApp()) {
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        }
        // The 1dp spacing matches the 1dp gaps that convert subtracts from the screen width.
        recyclerView.addItemDecoration(new GridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));
        // categories may still be null here; updateViewState later supplies the data with
        // setNewData.
        adapter = new CategoryAdaper(categories);
        recyclerView.setAdapter(adapter);

        failedView = (ViewGroup) rootView.findViewById(R.id.category_info_load_failed);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_loading_category_info);
        failedView.setOnClickListener(retryClickListener);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a tap that arrives before any list is stored.
                if (categories == null || categories.get(position) == null) {
                    return;
                }
                WallpaperListManager.Category category = (WallpaperListManager.Category) categories.get(position);
                UmengEvent.logCategoryListClick(category.id, category.name);
                // The same check as the column count picks which list activity opens, passing the
                // category id and name.
                if (BaseApplicatoin.isWallpaperApp()) {
                    CategoryListV2Activity.start(mActivity, category.id, category.name);
                } else {
                    CategoryListActivity.start(mActivity, category.id, category.name);
                }
            }
        });
        // Must run after progressBar and failedView are assigned, since it sets their visibility.
        updateViewState();
        // The listener is set before the request so a quick response still reaches this fragment.
        WallpaperListManager.getInstance().setCategoryInfoListener(this);
        WallpaperListManager.getInstance().retrieveCategoryInfo();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops further callbacks; any message already queued is dropped by the
        // rootView check in the handler.
        WallpaperListManager.getInstance().setCategoryInfoListener(null);
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (titleViewController != null) {
            titleViewController.destroy();
            titleViewController = null;
        }
        rootView = null;
        // Only asks the runtime to collect garbage, which it may ignore.
        System.gc();
    }

    /**
     * Applies viewState to the three views; only the CONTENT state pushes categories into the
     * adapter.
     */
    private void updateViewState() {
        if (viewState == ViewState.LOADING) {
            progressBar.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else if (viewState == ViewState.LOAD_FAILED) {
            progressBar.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else if (viewState == ViewState.CONTENT) {
            progressBar.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setNewData(categories);
        }
    }
}
