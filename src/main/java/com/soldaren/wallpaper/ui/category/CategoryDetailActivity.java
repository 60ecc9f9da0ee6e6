/*
 * Shows the labels of one category class as tabs over a pager of wallpaper list fragments, opening
 * on the label named in the intent. onCreate reads the class id, class name and label id, then
 * takes the label list from WallpaperListManager, and it finishes at once if that list is missing
 * or empty. Otherwise initView builds one tab per label, the drop-down grid menu and the tab
 * indicator. The tab strip, the drop-down grid and the pager all select by the same index, and
 * each page change resets the batch-set state shared with the bottom view. Back first closes the
 * drop-down, then leaves batch mode, and only after that closes the screen.
 */
package com.soldaren.wallpaper.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DropDownLayout;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CategoryLabelList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.reqeust.CategoryLabelData;
import com.soldaren.wallpaper.ui.base.CommonTabFragment;
import com.soldaren.wallpaper.ui.base.CommonTabFragmentFactory;
import com.soldaren.wallpaper.ui.category.adapter.CategoryDropMenuAdapter;
import com.soldaren.wallpaper.video.batch.BatchSetBottomView;
import com.soldaren.wallpaper.video.batch.BatchSetDataManager;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class CategoryDetailActivity extends BaseActivity {
    private static final String TAG = CategoryDetailActivity.class.getSimpleName();
    /**
     * Extra keys written by start and read back in initVariables, so both sides must use these
     * same constants.
     */
    private static final String CATE_CLASS_ID_KEY = "KEY_CATE_CLASS_ID";
    private static final String CATE_CLASS_NAME_KEY = "KEY_CATE_CLASS_NAME";
    private static final String CATE_LABEL_ID_KEY = "KEY_CATE_LABEL_ID";

    private TabStateAdapter tabAdapter = null;
    private List<TabFragmentData> tabFragments;
    private FixViewPager viewPager;

    private View menuView;
    private MagicIndicator indicator;
    private CategoryDropMenuAdapter dropMenuAdapter;
    private DropDownLayout dropDownLayout;
    /**
     * Default title, which initVariables overwrites with the intent extra; that extra is null when
     * it was not supplied.
     */
    private String className = "分类";
    private CategoryLabelList labelList;
    private int labelId;
    private int classId;
    /**
     * Index of the tab whose label id matches the intent; it stays 0 when no label matches, so the
     * first tab opens.
     */
    private int initialPos;

    private BatchSetBottomView batchSetBottomView;
    /**
     * Taken from batchSetBottomView in initView, reset on page changes, and destroyed in
     * onDestroy.
     */
    private BatchSetDataManager batchSetDataManager;

    /**
     * 设置拉伸下拉菜单
     */
    private void initDropMenu() {
        menuView = getLayoutInflater().inflate(R.layout.wallpaperdd_category_detail_menu_layout, null);
        RecyclerView listView = menuView.findViewById(R.id.list_rv);
        dropMenuAdapter = new CategoryDropMenuAdapter(this, labelList);
        // Highlights the tab that setupTabs will open, which is why initialPos must already be set
        // by the loop in initView.
        dropMenuAdapter.setSelectPos(initialPos);

        // Lays the labels out in a four-column grid with 8dp spacing between items.
        listView.setLayoutManager(new FixGridLayoutManager(mActivity, 4));
        listView.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(8), DensityUtils.dp2px(8)));
        listView.setAdapter(dropMenuAdapter);

        // 关闭下拉菜单
        menuView.findViewById(R.id.tab_up_ll).setOnClickListener(this::onTabUpClick);

        dropMenuAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // Grid positions match pager pages, so a tap closes the menu and switches the
                // page. It then logs the label click to the server and to statistics, with the
                // event text built as the class name, an underscore and the label name.
                if (dropDownLayout != null) {
                    dropDownLayout.dismiss();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }

                if (labelList != null && position >= 0 && position < labelList.getListSize()) {
                    CategoryLabelData labelData = labelList.getListData(position);
                    if (labelData != null) {
                        // 分类label被点击统计
                        AppDepend.Ins.provideDataManager().logClassLabelClick(classId, labelData.getId()).enqueue(null);
                        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CATEGORY_LABEL_LIST_CLICK", className + "_" + labelData.getName());
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Extras that are missing fall back to id 0. When no labels are cached for the class id, this
     * shows a toast, finishes the activity and returns false, so that onCreate skips building the
     * views.
     */
    private boolean initVariables() {
        if (getIntent() != null) {
            classId = getIntent().getIntExtra(CATE_CLASS_ID_KEY, 0);
            labelId = getIntent().getIntExtra(CATE_LABEL_ID_KEY, 0);
            className = getIntent().getStringExtra(CATE_CLASS_NAME_KEY);
        }

        labelList = WallpaperListManager.getInstance().getCategoryLabelList(classId);
        if (labelList == null || labelList.getListSize() <= 0) {
            ToastUtils.showShort("无法打开页面！");
            finish();
            return false;
        }

        return true;
    }

    private void initView() {
        indicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);

        dropDownLayout = findViewById(R.id.dropDownLayout);
        batchSetBottomView = findViewById(R.id.batchSetBottomView);

        tabFragments = new ArrayList<>();
        // Tab i matches label i, which keeps the indicator, the drop-down grid and the pager
        // indexes aligned.
        for (int i = 0; i < labelList.getListSize(); ++i) {
            CategoryLabelData labelData = labelList.getListData(i);
            TabFragmentData tabFragmentData = new TabFragmentData(labelData.getId(),
                    labelData.getName(), new TabFragmentData.LazyInstantiate() {
                @Override
                public Fragment instantiate() {
                    DDLog.d(TAG, "instantiate == " + labelData.getName());
                    CommonTabFragment fragment = CommonTabFragmentFactory.getCategoryListFragment(classId, className,
                            labelData.getId(), labelData.getName());
                    fragment.addOnPageChangeListener(position -> {
                        if (batchSetDataManager != null) {
                            batchSetDataManager.reset();
                        }
                    });
                    return fragment;
                }
            });

            tabFragments.add(tabFragmentData);

            // If ids repeat, the last match wins; if nothing matches, initialPos stays 0.
            if (labelId == labelData.getId()) {
                initialPos = i;
            }
        }

        initTopTitle();
        // Fetched before setupListeners attaches the page callbacks that use it.
        batchSetDataManager = batchSetBottomView.getBatchSetDataManager();
        initDropMenu();
        setupTabs();
    }

    private void initTopTitle() {
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle(className);
        topBar.setLeftBackClickListener(this::onBackClick);
    }

    private void setupListeners() {
        // 打开下拉菜单
        findViewById(R.id.tab_more_ll).setOnClickListener(this::onMoreClick);
        // Keeps the drop-down highlight on the current page and clears any batch selection
        // whenever the page changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                super.onPageSelected(index);
                if (dropMenuAdapter != null) {
                    dropMenuAdapter.setSelectPos(index);
                }

                // 批量设置界面状态更新
                if (batchSetDataManager != null) {
                    batchSetDataManager.reset();
                }
            }
        });
    }

    private void setupTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setLeftPadding((int) DensityUtils.dp2px(5));
        commonNavigator.setRightPadding((int) DensityUtils.dp2px(5));
        // The tab strip and the pager share tabFragments, and ViewPagerHelper.bind makes the
        // indicator follow the pager.
        commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabFragments));
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);

        tabAdapter = new TabStateAdapter(getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(tabAdapter);
        // Jumps straight to the requested label, without animation.
        viewPager.setCurrentItem(initialPos, false);
    }

    private void onTabUpClick(View v) {
        if (dropDownLayout != null) {
            dropDownLayout.dismiss();
        }
    }

    private void onMoreClick(View v) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CATEGORY_DETAIL_MORE_CLICK");
        // menuView is built in initDropMenu, so this works only after initView has run.
        dropDownLayout.show(menuView);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The class must already have a cached label list, or the new screen closes right away.
     */
    public static void start(Context context, int classId, String className, int labelId) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra(CATE_CLASS_ID_KEY, classId);
        intent.putExtra(CATE_CLASS_NAME_KEY, className);
        intent.putExtra(CATE_LABEL_ID_KEY, labelId);
        context.startActivity(intent);
    }

    /**
     * Returns the shared batch manager, which is null before initView and after onDestroy.
     */
    public BatchSetDataManager getBatchSetDataManager() {
        return batchSetDataManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_category_detail);
        // initVariables has already called finish on failure, so returning here skips the view
        // setup.
        if (!initVariables()) {
            return;
        }

        initView();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        tabAdapter = null;
        viewPager = null;
        indicator = null;
        dropDownLayout = null;
        dropMenuAdapter = null;

        if (tabFragments != null) {
            tabFragments.clear();
            tabFragments = null;
        }

        labelList = null;

        // It is destroyed and then cleared, so page callbacks that still fire find null and skip
        // the reset.
        if (batchSetDataManager != null) {
            batchSetDataManager.destroy();
            batchSetDataManager = null;
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dropDownLayout != null && dropDownLayout.isShowing()) {
                dropDownLayout.dismiss();
                return true;
            }

            // 100: 非批量设置状态
            if (batchSetDataManager != null && batchSetDataManager.getBatchSetType() != 100) {
                batchSetDataManager.setBatchSetType(100);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
