/*
 * Shows a two-pane category screen: a vertical list of category classes on the left drives a pager
 * of per-class label fragments on the right. onCreate builds the views, wires the listeners, then
 * calls requestData, which registers onListUpdate on the CategoryClassList and starts a fetch.
 * onListUpdate switches the StateLayout between loading, failed, empty and content, and on content
 * rebuilds the tab list and pager adapter. Clicking a class and selecting a page keep the list
 * highlight and the pager in step. Admins also get a title-bar action that posts a new label for
 * the selected class and refreshes the current fragment, while child fragments call back through
 * the over-scroll and long-press listeners.
 */
package com.soldaren.wallpaper.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.overscroll.OverScrollDecoratorHelper;
import com.soldaren.common.ui.view.vviewpager.FixVViewPager;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CategoryClassList;
import com.soldaren.wallpaper.model.category.CategoryClassData;
import com.soldaren.wallpaper.ui.category.adapter.CategoryClassAdapter;
import com.soldaren.wallpaper.ui.category.listener.ICategoryLabelAddDataListener;
import com.soldaren.wallpaper.ui.category.listener.ICategoryOverScrollListener;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

@StatisticsPage("分类页面")
public class CategoryActivity extends BaseActivity {
    /**
     * Source of the class entries; it is created in onCreate before initView because the adapter
     * and onListUpdate read it, and it is nulled in onDestroy once the listener is removed.
     */
    private CategoryClassList classList;
    /**
     * One entry per non-null class, rebuilt in place by buildTabData; its indexes are the pager
     * page indexes that selectCategory and the add-label callback use.
     */
    private List<TabFragmentData> tabFragments;
    private FixVViewPager viewPager;
    private TabStateAdapter tabAdapter;
    /**
     * Kept so that requestData registers onListUpdate only once across retries, and so that
     * onDestroy can unregister the same instance.
     */
    private IMelnodexListListener listener;
    private RecyclerView classListView;
    private CategoryClassAdapter classAdapter;
    private CenterLayoutManager layoutManager;
    private StateLayout stateLayout;
    private TextView rightTextView;

    /**
     * When a list already exists it is cleared and refilled instead of replaced, so the instance
     * handed to an earlier adapter is emptied too. Null class entries are skipped. Each entry
     * carries a lambda that calls createFragment for its class, so no fragment is built in this
     * loop.
     */
    private List<TabFragmentData> buildTabData() {
        if (tabFragments != null) {
            tabFragments.clear();
        } else {
            tabFragments = new ArrayList<>();
        }

        for (int i = 0; i < classList.getListSize(); ++i) {
            CategoryClassData classData = classList.getListData(i);
            if (classData != null) {
                TabFragmentData data = new TabFragmentData(classData.getId(),
                        classData.getName(), () -> createFragment(classData));
                tabFragments.add(data);
            }
        }

        return tabFragments;
    }

    private void initView() {
        stateLayout = findViewById(R.id.state_layout);
        classListView = findViewById(R.id.left_list_rv);
        viewPager = findViewById(R.id.view_pager);
        rightTextView = findViewById(R.id.title_right_tv);
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("分类");
        topBar.setLeftBackClickListener(this::onBackClick);

        // Swiping is turned off here; pages change only through selectCategory and the over-scroll
        // callbacks.
        viewPager.setCanScroll(false);

        WallpaperLoginUtils loginUtils = WallpaperLoginUtils.getInstance();
        // Only admins see the add-label action, and onAddLabelClick repeats the check when it is
        // clicked.
        if (loginUtils.isAdmin()) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("添加label");
        } else {
            rightTextView.setVisibility(View.GONE);
        }

        layoutManager = new CenterLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        classListView.setLayoutManager(layoutManager);

        // The adapter shares classList, so onListUpdate only has to call notifyDataSetChanged
        // after new data arrives.
        classAdapter = new CategoryClassAdapter(mActivity, classList);
        classListView.setAdapter(classAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(classListView, 0);
    }

    /**
     * Shows the loading view first, then registers onListUpdate on the first call only, because
     * listener stays non-null afterwards. It then asks the list to fetch, and results come back
     * through onListUpdate.
     */
    private void requestData() {
        stateLayout.showLoadingView();
        if (listener == null) {
            listener = this::onListUpdate;
            classList.addListener(listener);
        }
        classList.retrieveData();
    }

    private void bindListeners() {
        stateLayout.setOnFailedClickListener(this::retryLoad);

        // A click on a class row reports its adapter position, and selectCategory uses that
        // position as the page index.
        classAdapter.setCallBack((pos) -> {
            selectCategory(pos);
        });

        // Keeps the left list in step with the pager: whenever a page is selected, by a click or
        // by an over-scroll, the matching row is scrolled to and marked as selected.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (classAdapter != null) {
                    layoutManager.smoothScrollToPosition(classListView, new RecyclerView.State(), position);
                }

                if (classAdapter != null) {
                    classAdapter.setSelectPos(position);
                }
            }
        });

        rightTextView.setOnClickListener(this::onAddLabelClick);
    }

    /**
     * Runs on every content update. It builds a fresh adapter over the rebuilt tab list, goes back
     * to page 0 and logs the first class as clicked.
     */
    private void setupViewPager() {
        tabAdapter = new TabStateAdapter(getSupportFragmentManager(), buildTabData());
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(0);
        trackClassClick(0);
    }

    /**
     * Every label fragment gets both activity-level listeners, so over-scroll drags can change the
     * page and long-presses can open the search screen.
     */
    private Fragment createFragment(CategoryClassData classData) {
        CategoryLabelListFragment fragment = CategoryLabelListFragment.newInstance(classData.getId(),
                classData.getName());
        fragment.setOverScrollerListener(overScrollListener);
        fragment.setLabelAddDataListener(labelAddDataListener);
        return fragment;
    }

    private void retryLoad(View view) {
        requestData();
    }

    /**
     * The list scrolls even before the range check, but the page switch and the statistics event
     * happen only for a position inside tabFragments. For example, with three tabs, pos 2 moves to
     * page 2 without animation, while pos 3 only scrolls.
     */
    private void selectCategory(int pos) {
        if (classAdapter != null) {
            layoutManager.smoothScrollToPosition(classListView, new RecyclerView.State(), pos);
        }

        if (pos < 0 || pos >= tabFragments.size()) {
            return;
        }

        viewPager.setCurrentItem(pos, false);
        trackClassClick(pos);
    }

    /**
     * Latest trimmed text typed into the add-label dialog; it is reset to empty each time the
     * dialog opens and is read when the confirm button is pressed.
     */
    private String inputLabel;

    /**
     * 添加label
     */
    private void onAddLabelClick(View view) {
        if (!WallpaperLoginUtils.getInstance().isAdmin()) {
            return;
        }

        // The row selected in the adapter decides which class gets the label, and a null entry at
        // that position stops here.
        int selectPos = classAdapter.getSelectPos();
        CategoryClassData data = classList.getListData(selectPos);
        if (data == null) {
            return;
        }

        // Class id 9999 is refused with a toast and no dialog is shown.
        if (data.getId() == 9999) {
            ToastUtils.showShort("热门分类不能添加label");
            return;
        }

        inputLabel = "";

        new DDAlertDialog.Builder(mActivity)
                .setTitle("分类-" + data.getName())
                .setEditText("请输入要添加的label", new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The text is stored on every change so the confirm handler sees the final
                        // value, and whitespace-only input trims to empty, which the handler
                        // rejects.
                        if (s != null && s.length() > 0) {
                            inputLabel = s.toString().trim();
                        } else {
                            inputLabel = "";
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color))
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // Empty input leaves the dialog open and shows a toast; only a non-empty
                        // label dismisses the dialog and sends the request.
                        if (StringUtils.isEmpty(inputLabel)) {
                            ToastUtils.showShort("label不能为空");
                        } else {
                            dialog.dismiss();
                            // 添加label
                            AppDepend.Ins.provideDataManager().addClassLabel(data.getId(), inputLabel).enqueue(new HttpCallback<Void>() {
                                @Override
                                public void onSuccess(ApiResponse<Void> data) {
                                    ToastUtils.showShort("添加成功");
                                    if (tabFragments != null && viewPager != null) {
                                        // Looks up the fragment for the page that is showing when
                                        // the response arrives, and refreshes it only if it is a
                                        // CategoryLabelListFragment.
                                        Fragment fragment = tabFragments.get(viewPager.getCurrentItem()).getInstance();
                                        if (fragment instanceof CategoryLabelListFragment) {
                                            CategoryLabelListFragment labelListFragment = (CategoryLabelListFragment) fragment;
                                            labelListFragment.refreshData();
                                        }
                                    }
                                }

                                @Override
                                public void onFail(String errMsg, int errCode) {
                                    // The server message is shown when present; otherwise a
                                    // generic failure toast is shown.
                                    if (!StringUtils.isEmpty(errMsg)) {
                                        ToastUtils.showShort(errMsg);
                                    } else {
                                        ToastUtils.showShort("添加失败");
                                    }
                                }
                            });
                        }
                    }
                })
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    /**
     * Drag start moves back one page, clamped at 0, and drag end moves forward one page, capped at
     * the class count. For example, on page 0 a drag start stays on 0, and on page 2 of 5 a drag
     * end goes to 3.
     */
    private final ICategoryOverScrollListener overScrollListener = new ICategoryOverScrollListener() {
        @Override
        public void onDragStart() {
            if (viewPager != null) {
                int target = viewPager.getCurrentItem() - 1;
                viewPager.setCurrentItem(Math.max(target, 0));
            }
        }

        @Override
        public void onDragEnd() {
            if (viewPager != null) {
                int target = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(Math.min(target, classList.getListSize()));
            }
        }
    };

    /**
     * Non-admins are ignored, and a label named 全部 (case ignored) is refused with a toast; any
     * other label opens CategorySearchActivity with its class id, label id and name.
     */
    private final ICategoryLabelAddDataListener labelAddDataListener = new ICategoryLabelAddDataListener() {
        @Override
        public void onLongClick(int classId, int labelId, String labelName) {
            // 长按弹窗实现，在label下添加数据
            WallpaperLoginUtils loginUtils = WallpaperLoginUtils.getInstance();
            if (!loginUtils.isAdmin()) {
                return;
            }

            if (StringUtils.equalsIgnoreCase(labelName, "全部")) {
                ToastUtils.showShort("全部不能添加数据");
                return;
            }

            CategorySearchActivity.starter(CategoryActivity.this, classId, labelId, labelName);
        }
    };

    private void onBackClick(View v) {
        this.finish();
    }

    /**
     * Logs a statistics event carrying the class name, but only for an in-range position with a
     * non-null entry, so an out-of-range index, or a call after onDestroy has nulled classList,
     * does nothing.
     */
    private void trackClassClick(int pos) {
        if (classList != null && pos >= 0 && pos < classList.getListSize()) {
            CategoryClassData classData = classList.getListData(pos);
            if (classData != null) {
                StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CATEGORY_CLASS_LIST_CLICK", classData.getName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_category_v2);
        // classList must exist before initView, which passes it to the adapter, and before
        // requestData, which registers a listener on it.
        classList = new CategoryClassList();
        initView();
        bindListeners();
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops onListUpdate from being called on the list after destroy, and the
        // null checks at the top of onListUpdate cover any callback that still arrives.
        if (listener != null) {
            classList.removeListener(listener);
            classList = null;
        }

        if (tabFragments != null) {
            tabFragments.clear();
            tabFragments = null;
        }

        viewPager = null;
        stateLayout = null;
        classListView = null;
        tabAdapter = null;
        layoutManager = null;
        classAdapter = null;
    }

    /**
     * Returns early once onDestroy has cleared the fields it needs.
     */
    protected void onListUpdate(MelnodexList<CategoryClassData> list, int event) {
        if (classList == null || stateLayout == null || classAdapter == null) {
            return;
        }

        // 1、2: 加载失败；31: 正在加载；其余: 数据已更新
        if (event == 1 || event == 2) {
            stateLayout.showFailedView();
        } else if (event == 31) {
            stateLayout.showLoadingView();
        } else {
            // Any other event refreshes the list and rebuilds the pager when there are entries,
            // and shows the empty view when there are none.
            if (classList.getListSize() > 0) {
                classAdapter.notifyDataSetChanged();
                setupViewPager();
                stateLayout.showContentView();
            } else {
                stateLayout.showEmptyView();
            }
        }
    }
}
