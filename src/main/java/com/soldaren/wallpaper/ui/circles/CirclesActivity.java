/*
 * Shows every circle as swipeable tabs with a matching drop-down grid menu, and also works as a
 * picker when opened in select mode. onCreate stores the select-mode flag on the view model, wires
 * the top bar and listeners, then asks the view model to load data. Once the view model reports
 * page state 1003, initView builds the menu and the tabs from the same mTabFragmentDataList, so
 * menu position n and pager page n match. A chosen circle, coming either from the view model's
 * select LiveData or from an activity result, is returned to the caller and the activity finishes.
 * The top bar's create button sends a login-gated server request whose result code leads to a
 * chat, a toast or a dialog.
 */
package com.soldaren.wallpaper.ui.circles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.DropDownLayout;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.category.CategoryClassData;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesMenuAdapter;
import com.soldaren.wallpaper.ui.circles.viewmodel.CirclesViewModel;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.json.JSONObject;

/**
 * @desc : 全部圈子页面
 */
public class CirclesActivity extends BaseVMActivity<CirclesViewModel> {
    /**
     * Intent extra key written by start and read in onCreate; when the extra is absent, onCreate
     * uses false, which is browse mode.
     */
    private final static String KEY_SELECT_MODE = "key_select_mode";

    private MagicIndicator tabIndicator;
    private FixViewPager viewPager;
    private StateLayout stateLayout;
    private DropDownLayout dropDownLayout;
    /**
     * Menu content is inflated once, on the first initMenu call, and is then reused;
     * onTabMoreClick hands this same view to dropDownLayout.
     */
    private View menuView;
    /**
     * Kept so the pager listener can move the menu highlight. It is null until initMenu runs and
     * again after onDestroy, which is why the listener checks it.
     */
    private CirclesMenuAdapter menuAdapter;

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_circles);
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_ALL_CIRCLES_PAGE_SHOW");

        Intent intent = getIntent();
        if (intent != null) {
            // The flag lives on the view model so the search screen, started later, receives the
            // same mode.
            mViewModel.isSelectMode = intent.getBooleanExtra(KEY_SELECT_MODE, false);
        }

        tabIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);
        stateLayout = findViewById(R.id.state_layout);
        dropDownLayout = findViewById(R.id.dropDownLayout);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("全部圈子");
        topBar.setLeftBackClickListener(v -> onBackClick(v));
        topBar.setRightText("创建圈子");
        topBar.setRightTvClickListener(v -> onCreateGroupClick(v));
        topBar.getRightTv().setBackgroundResource(R.drawable.wallpaperdd_origin_apply_btn_bg_shape);
        topBar.getRightTv().setTextColor(ContextCompat.getColor(this, R.color.common_text_white_color));
        ViewGroup.LayoutParams params = topBar.getRightTv().getLayoutParams();
        // The 12dp right margin is applied only when the button sits in a RelativeLayout;
        // otherwise its margin is left unchanged.
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).rightMargin = (int) DensityUtils.dp2px(12);
        }

        initListeners();

        // onRetryClick also calls initData; the outcome arrives through the page-state LiveData
        // observed in observeLiveData.
        mViewModel.initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are dropped after super.onDestroy; the listeners and callbacks that may still run
        // null-check these fields.
        viewPager = null;
        tabIndicator = null;
        stateLayout = null;
        dropDownLayout = null;
        menuAdapter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open drop-down menu and consumes the event; only when no
        // menu is showing does default handling finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dropDownLayout != null && dropDownLayout.isShowing()) {
                dropDownLayout.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1000 that carries data is handled; the circle
        // read under the shared key is passed on to this activity's own caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && data != null) {
            CirclesData circlesData = data.getParcelableExtra("key_select_circles_data");
            onCirclesSelected(circlesData);
        }
    }

    @Override
    protected void observeLiveData() {
        // Both observers use this activity as their lifecycle owner, so LiveData stops delivering
        // to them once it is destroyed.
        super.observeLiveData();
        // 页面状态变化
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, this::onPageStateChanged);
        // 有圈子被选中
        mViewModel.getSelectLiveData().observe(this, this::onCirclesSelected);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSearchClick(View v) {
        // Repeated fast taps are ignored, so only one search screen opens.
        if (CommonUtils.isFastClick()) {
            return;
        }

        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_ALL_CIRCLES_SEARCH_CLICK");
        // The current select mode is forwarded so a pick made in search can come back as a result.
        CirclesSearchActivity.start(mActivity, mViewModel.isSelectMode);
    }

    private void onCreateGroupClick(View v) {
        createGroup2();
    }

    /**
     * 页面状态变化
     */
    private void onPageStateChanged(Integer state) {
        if (state == null) {
            return;
        }

        // State 1003 builds the menu and tabs before stateLayout is updated; every other state
        // only updates stateLayout.
        if (1003 == state) {
            initView();
        }

        if (stateLayout != null) {
            stateLayout.setPageState(state);
        }
    }

    /**
     * 圈子被选中
     *
     * @param circlesData 圈子数据
     */
    private void onCirclesSelected(CirclesData circlesData) {
        // A null selection is ignored. A non-null one is returned with RESULT_OK under
        // key_select_circles_data, the same key onActivityResult reads, and the activity closes.
        if (circlesData != null) {
            Intent intent = new Intent();
            intent.putExtra("key_select_circles_data", circlesData);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 圈子分类被点击
     *
     * @param pos 位置
     */
    private void onClassItemClick(int pos) {
        // The menu position is used as an index into mCirclesClassList. A null list or an
        // out-of-range position skips logging; navigation has already been done by the caller.
        if (mViewModel.mCirclesClassList != null && pos >= 0 && pos < mViewModel.mCirclesClassList.getListSize()) {
            CategoryClassData circlesType = mViewModel.mCirclesClassList.getListData(pos);
            if (circlesType != null) {
                BaseUmengEvent.logClickListItem("话题分类列表");
                UmengEvent.logCirclesClassListClick(circlesType.getId(), circlesType.getName());
            }
        }
    }

    private void initView() {
        // The menu is built first so menuAdapter exists when initTabs jumps to the default index.
        // That jump fires onPageSelected, and the pager listener then moves the highlight off
        // position 0.
        initMenu();
        initTabs();
    }

    private void createGroup2() {
        if (CommonUtils.isFastClick()) {
            return;
        }

        // Users who are not logged in are routed to login, and no request is sent.
        if (!UserInfoMgr.getInstance().isLogin()) {
            RouterManger.login(mActivity);
            return;
        }
        AppDepend.Ins.provideDataManager().createGroup().enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                // The response can arrive after the activity is destroyed; in that case it is
                // dropped.
                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response.getData());
                    // A missing result_code becomes -1. Example: -1 is not 0; then either empty
                    // err_title/desp or the final else shows the "创建失败" toast.
                    int result = JsonUtils.getInt(jsonObject, "result_code", -1);
                    // On code 0 the circles JSON is parsed and a group chat opens. The success
                    // event is sent even when parsing returns null and only the toast shows.
                    if (result == 0) {
                        String circlesStr = JsonUtils.getString(jsonObject, "circles", "");
                        CirclesData circlesData = GsonUtils.jsonToBean(circlesStr, CirclesData.class);
                        if (circlesData != null) {
                            ChatHelper.getInstance().chatGroup(mActivity, circlesData);
                        } else {
                            ToastUtils.showShort("数据解析异常");
                        }

                        EventManager.getInstance().sendEvent("event_group_create_success");
                    } else {
                        String title = JsonUtils.getString(jsonObject, "err_title", "");
                        String msg = JsonUtils.getString(jsonObject, "desp", "");
                        // A dialog is shown only when both err_title and desp are non-empty.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort("创建失败");
                            return;
                        }

                        DDAlertDialog.Builder builder = new DDAlertDialog.Builder(mActivity)
                                .setTitle(title)
                                .setMessage(msg)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                                .setLeftButton("知道了", null);
                        // Codes 1 and 3 add an action button leading to the user-level page or the
                        // VIP page. Code 2 shows only "知道了". Any other code shows a toast, and the
                        // built dialog is discarded.
                        if (result == 1) {
                            builder.setRightButton("去升级", this::onUpgradeClick).show();
                        } else if (result == 2) {
                            builder.show();
                        } else if (result == 3) {
                            builder.setRightButton("去看看", this::onCheckVipClick).show();
                        } else {
                            ToastUtils.showShort("创建失败");
                        }
                    }

                } catch (Exception e) {
                    // A malformed body ends here with no toast or dialog.
                    e.printStackTrace();
                }
            }

            // Both handlers dismiss the dialog before navigating away.
            private void onUpgradeClick(DDAlertDialog dialog) {
                dialog.dismiss();
                RouterManger.userLevel(mActivity, UserInfoMgr.getInstance().getUserId());
            }

            private void onCheckVipClick(DDAlertDialog dialog) {
                dialog.dismiss();
                VipActivity.start(mActivity, "create_group");
            }

            @Override
            public void onFail(String msg, int code) {
                ToastUtils.showShort(msg);
            }
        });
    }

    private void initMenu() {
        // The view is inflated only once, but each call builds a new layout manager, item
        // decoration and adapter for it.
        if (menuView == null) {
            menuView = getLayoutInflater().inflate(R.layout.wallpaperdd_category_detail_menu_layout, null);
        }
        RecyclerView menuRV = menuView.findViewById(R.id.list_rv);
        FixGridLayoutManager layoutManager = new FixGridLayoutManager(mActivity, 4);
        menuRV.setLayoutManager(layoutManager);
        menuRV.addItemDecoration(new GridItemDecoration(DensityUtils.dp2px(8), DensityUtils.dp2px(8)));
        // This list is shared with the tabs so menu positions line up with pager pages. The
        // highlight starts at 0.
        menuAdapter = new CirclesMenuAdapter(this, new AdapterListData<>(mViewModel.mTabFragmentDataList));
        menuRV.setAdapter(menuAdapter);
        menuAdapter.setSelectPos(0);
        menuView.findViewById(R.id.tab_up_ll).setOnClickListener(this::onTabUpClick);

        menuAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // An item click closes the menu and switches the page; the pager listener then
                // syncs the highlight, and the click is logged.
                if (dropDownLayout != null) {
                    dropDownLayout.dismiss();
                }

                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }

                onClassItemClick(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initListeners() {
        findViewById(R.id.tab_more_ll).setOnClickListener(this::onTabMoreClick);
        // Keeps the menu highlight in step with swipes and tab taps, not only with menu clicks.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (menuAdapter != null) {
                    menuAdapter.setSelectPos(position);
                }
            }
        });
        // Retry runs the same initData path as onCreate.
        stateLayout.setOnFailedClickListener(this::onRetryClick);
        findViewById(R.id.search_ll).setOnClickListener(this::onSearchClick);
    }

    private void onRetryClick(View v) {
        mViewModel.initData();
    }

    private void onTabMoreClick(View v) {
        // Shows the shared menu view built by initMenu inside the drop-down container.
        dropDownLayout.show(menuView);
    }

    private void onTabUpClick(View v) {
        if (dropDownLayout != null) {
            dropDownLayout.dismiss();
        }
    }

    private void initTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setLeftPadding((int) DensityUtils.dp2px(5));
        commonNavigator.setRightPadding((int) DensityUtils.dp2px(5));
        // Tab titles and pager pages come from the same mTabFragmentDataList; ViewPagerHelper.bind
        // makes the indicator follow pager scrolling.
        commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, mViewModel.mTabFragmentDataList));
        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);

        TabStateAdapter adapter = new TabStateAdapter(getSupportFragmentManager(), mViewModel.mTabFragmentDataList);
        viewPager.setAdapter(adapter);
        // Jumps without animation to the view model's default index.
        viewPager.setCurrentItem(mViewModel.mDefaultIndex, false);
    }

    public static void start(Context context, boolean isSelectMode) {
        Intent intent = new Intent(context, CirclesActivity.class);
        intent.putExtra(KEY_SELECT_MODE, isSelectMode);
        // Only select mode launched from an Activity uses startActivityForResult with 1000, which
        // matches onActivityResult; any other start returns no result.
        if (isSelectMode && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1000);
        } else {
            context.startActivity(intent);
        }
    }
}
