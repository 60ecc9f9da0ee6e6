/*
 * Shows the detail page of one circle whose CirclesData arrives in the start intent; the activity
 * stores it in the view model and finishes at once if it is missing. The header, title, tab pager
 * and both buttons read that shared mViewModel.mCirclesData, and getCirclesDetail asks the view
 * model to load more, after which the header is bound again when the page-state event carries
 * 1003. As the app bar scrolls, the top bar, title and back icon fade in together and the status
 * bar flips between light and dark mode.
 */
package com.soldaren.wallpaper.ui.circles;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DrawableUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainUploadController;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.view.CirclesDetailView;
import com.soldaren.wallpaper.ui.circles.viewmodel.CirclesDetailViewModel;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage("话题详情")
public class CirclesDetailActivity extends BaseVMActivity<CirclesDetailViewModel> {
    private static final String KEY_CIRCLES_DATA = "key_circles_data";
    private DDTopBar topBar;
    private ImageView backView;
    private TextView titleView;
    private AppBarLayout appBarLayout;
    private CirclesDetailView headView;

    private MainUploadController uploadController;

    private void bindClickListeners() {
        topBar.setLeftBackClickListener(v -> finish());
        findViewById(R.id.upload_btn).setOnClickListener(view -> {
            // Both buttons ignore taps that CommonUtils.isFastClick reports as too quick.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // The upload controller is built on the first tap and keeps the circle data it was
            // handed then.
            if (uploadController == null) {
                uploadController = new MainUploadController();
                uploadController.setCirclesData(mViewModel.mCirclesData);
            }
            UmengEvent.logCirclesUploadButtonClick(mViewModel.mCirclesData.getId(),
                    mViewModel.mCirclesData.getName());
            uploadController.upload(mActivity);
        });
        findViewById(R.id.group_chat_btn).setOnClickListener(view -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            List<String> groupIdList = mViewModel.mCirclesData.getGroupIdList();
            // Only the first group id is used; a null or empty list shows a toast and opens no
            // chat.
            if (groupIdList == null || groupIdList.size() == 0) {
                ToastUtils.showShort("群聊id为空");
                return;
            }

            UmengEvent.logCirclesGroupButtonClick(mViewModel.mCirclesData.getId(),
                    mViewModel.mCirclesData.getName());
            ChatHelper.getInstance().chatGroup(mActivity, groupIdList.get(0), mViewModel.mCirclesData.getName());
        });
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        backView = topBar.getLeftBackIv();
        titleView = topBar.getTitleNameTv();
        appBarLayout = findViewById(R.id.appbar_view);
        headView = findViewById(R.id.head_layout);

        ViewPager viewPager = findViewById(R.id.pager_view);
        MagicIndicator tabView = findViewById(R.id.tab_view);

        // appBarLayout must already be assigned, since the offset listener is attached to it here.
        initScrollListener();

        // The tab list has to exist before the navigator and pager adapters below are given
        // mViewModel.mTabDataList.
        mViewModel.initTagFragmentList();

        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(true);
        NavigatorTabAdapter tabAdapter = new NavigatorTabAdapter(viewPager, mViewModel.mTabDataList);
        commonNavigator.setAdapter(tabAdapter);
        tabView.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabView, viewPager);

        TabStateAdapter pagerAdapter = new TabStateAdapter(getSupportFragmentManager(),
                mViewModel.mTabDataList);
        viewPager.setAdapter(pagerAdapter);
    }

    public static void start(Context activity, CirclesData data) {
        Intent intent = new Intent(activity, CirclesDetailActivity.class);
        intent.putExtra(KEY_CIRCLES_DATA, data);
        activity.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        setTranslucentStatusBar();
    }

    /**
     * Tracks the status bar mode so the utilities run only when the bar reaches fully collapsed or
     * fully expanded, not on every offset event; it holds their return values.
     */
    public boolean isStatusBarLightMode;

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, integer -> {
            if (integer != null && integer == 1003) {
                headView.setData(mViewModel.mCirclesData);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_circles_detail);
        // The data must sit in the view model before initView, since initTagFragmentList and the
        // click handlers read it.
        mViewModel.mCirclesData = getIntent().getParcelableExtra(KEY_CIRCLES_DATA);
        if (mViewModel.mCirclesData == null) {
            finish();
            return;
        }
        initView();
        bindClickListeners();
        loadCirclesData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        topBar = null;
        backView = null;
        titleView = null;
        appBarLayout = null;
        headView = null;
    }

    private void initScrollListener() {
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // These fields are nulled in onDestroy, so offset events arriving after that are
            // ignored.
            if (mActivity == null || titleView == null || backView == null || topBar == null) {
                return;
            }

            float alpha;
            // Alpha is the scrolled share of the range left after removing the top bar's height: a
            // 600 px range with a 150 px bar leaves 450, so an offset of -225 gives 0.5 and -450
            // or beyond gives 1.
            int scrolledRange = appBarLayout.getTotalScrollRange() - topBar.getHeight();
            if (Math.abs(verticalOffset) >= scrolledRange) {
                alpha = 1f;
                if (!isStatusBarLightMode) {
                    isStatusBarLightMode = StatusBarUtils.setStatusBarLightMode(mActivity);
                }
            } else if (Math.abs(verticalOffset) == 0) {
                alpha = 0f;
                if (isStatusBarLightMode) {
                    isStatusBarLightMode = !StatusBarUtils.setStatusBarDarkMode(mActivity);
                }
            } else {
                alpha = (Math.abs(verticalOffset) * 1.0f / scrolledRange);
            }

            topBar.setBgAlpha(alpha);
            titleView.setAlpha(alpha);

            Drawable drawable = ContextCompat.getDrawable(BaseApplication.getContext(),
                    R.drawable.wallpaperdd_btn_back_to_main_normal_white);
            if (drawable != null) {
                int color = ColorUtils.computeColor(Color.WHITE, Color.rgb(153, 157, 167), alpha);
                // mutate gives this drawable its own state so tinting it leaves other users of the
                // resource unchanged; the tint blends white and a grey by the same alpha.
                drawable = DrawableUtils.setDrawableTintColor(drawable.mutate(), color);
                backView.setImageDrawable(drawable);
            }
        });
    }

    private void loadCirclesData() {
        // The intent data is shown right away, before the detail request answers.
        titleView.setText(mViewModel.mCirclesData.getName());
        headView.setData(mViewModel.mCirclesData);

        mViewModel.getCirclesDetail(mViewModel.mCirclesData.getId());
    }
}
