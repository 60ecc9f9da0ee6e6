/*
 * Shows the avatar pendant screen: a transparent toolbar over a top view for the selected goods, a
 * tab indicator, and a pager of goods section fragments. A boolean extra switches between the full
 * pendant store and a purchased-only mode. That mode changes the title, hides the tabs, and is the
 * mode the "已购买" button opens. The view model supplies page state, the selected goods and the tab
 * list through LiveData. The activity renders them and clears the selection when the page changes.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.ui.coin.view.PendantTopView;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage("头像挂件页面")
public class PendantActivity extends BaseVMActivity<PendantViewModel> {
    /**
     * Read with a default of true, so an intent without it opens the full store.
     */
    private static final String EXTRA_SHOW_ALL_PENDANT = "extra_show_all_pendant";

    private View toolbar; // 标题栏
    private RelativeLayout toolbarContainer; // 标题栏容器
    private ImageView backButton; // 返回按钮
    private TextView rightText; // 右侧文字
    private StateLayout stateLayout;

    private MagicIndicator tabIndicator;
    private FixViewPager viewPager;

    private PendantTopView topView; // 顶部选中商品的信息

    /**
     * Users who are not logged in are sent to the login route and this screen is not opened.
     */
    public static void start(Activity activity, boolean all) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(activity);
            return;
        }
        Intent intent = new Intent(activity, PendantActivity.class);
        intent.putExtra(EXTRA_SHOW_ALL_PENDANT, all);
        activity.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        // From API 20 the status bar is made translucent so content draws under it, and from 21
        // its color is cleared; initViews grows the toolbar container by the status bar height to
        // match.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        StatusBarUtils.setStatusBarLightMode(this);
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        // 状态
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, state -> {
            if (state != null) {
                stateLayout.setPageState(state);
            }
        });

        mViewModel.getSelectGoodsDataLiveData().observe(this, goodsData -> {
            if (topView != null) {
                topView.updateView(goodsData);
            }
        });

        // A new navigator and TabStateAdapter are built on every emission, replacing the previous
        // pager adapter; in full mode the indicator is bound to the pager, in purchased mode it is
        // hidden.
        mViewModel.getTabFragmentLiveData().observe(this, tabFragmentData -> {
            if (tabFragmentData == null) {
                return;
            }
            if (mViewModel.remoteEnabled) {
                CommonNavigator commonNavigator = new CommonNavigator(mActivity);
                commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabFragmentData));
                tabIndicator.setNavigator(commonNavigator);
                ViewPagerHelper.bind(tabIndicator, viewPager);
                tabIndicator.setVisibility(View.VISIBLE);
            } else {
                tabIndicator.setVisibility(View.GONE);
            }
            TabStateAdapter adapter = new TabStateAdapter(getSupportFragmentManager(), tabFragmentData);
            viewPager.setAdapter(adapter);
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.title_back_iv);
        rightText = findViewById(R.id.title_right_tv);
        toolbarContainer = findViewById(R.id.toolbar_container);
        tabIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_view);
        stateLayout = findViewById(R.id.state_layout);
        topView = findViewById(R.id.pendant_top_view);
        findViewById(R.id.toolbar).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        // remoteEnabled must already be set here; onCreate assigns it from the intent before
        // calling initViews.
        if (mViewModel.remoteEnabled) {
            TextView title = findViewById(R.id.title_name_tv);
            title.setText("头像挂件");
            rightText.setText("已购买");
        } else {
            TextView title = findViewById(R.id.title_name_tv);
            title.setText("已购买挂件");
        }

        // 状态栏适配
        if (Build.VERSION.SDK_INT > 19) {
            // Posted so the toolbar's height is read after layout instead of as 0 during onCreate;
            // the container is then sized to the toolbar plus status bar height.
            toolbar.post(() -> {
                ViewGroup.LayoutParams params = toolbarContainer.getLayoutParams();
                params.height = toolbar.getHeight() + ScreenUtils.getStatusBarHeight();
                toolbarContainer.setLayoutParams(params);
            });
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(v -> finish()); //返回按钮

        rightText.setOnClickListener(v -> { //右侧文字按钮
            StatisticsHelper.onEvent(mActivity, "EVENT_AVATAR_PENDANT_PAGE_BUYED_CLICK");
            // 跳转到已购买挂件页面
            mViewModel.getSelectGoodsDataLiveData().setValue(null);
            PendantActivity.start(PendantActivity.this, false);
        });

        // 页面错误时，可以让用户重试加载
        stateLayout.setOnFailedClickListener(v -> {
            loadGoodsSections();
        });

        // 页面切换
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Any page change clears the selected goods, which the observer then passes to
                // topView.updateView as null.
                mViewModel.getSelectGoodsDataLiveData().setValue(null);
            }
        });
    }

    private void loadGoodsSections() {
        mViewModel.getGoodsSectionList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_avatar_pendant);
        if (getIntent() != null) {
            // Set before initViews and before data loads, since both the title setup and the tab
            // observer branch on it.
            mViewModel.remoteEnabled = getIntent().getBooleanExtra(EXTRA_SHOW_ALL_PENDANT, true);
        }
        initViews();
        bindListeners();
        // Loading runs last so the listeners, including the retry on the failed state, are already
        // attached when a result arrives.
        loadGoodsSections();
    }
}
