/*
 * Builds the video home page, whose header holds a row of function shortcuts and an auto-scrolling
 * promotion banner above tabs that HomeTabManage supplies. Banner entries come from
 * PromotionsHelper.sHomeBannerList and are filtered by the user's VIP state in loadBannerList.
 * setupBanner configures the banner each time the header is inflated, and refreshBanner rebuilds
 * its images when a user-status, login-success or VIP-open event arrives through update.
 * initHeadContainer registers for those three events and onDestroyView unregisters them, so the
 * two must stay paired. Banner autoplay stops on pause and on view destruction and restarts on
 * resume.
 */
package com.soldaren.wallpaper.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BannerData;
import com.soldaren.wallpaper.model.main.MainTabDataList;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.PromotionsHelper;
import com.soldaren.wallpaper.utils.TaskHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoHomeFragment extends BaseHomeFragment implements Observer {
    private Banner bannerView;
    /**
     * Set only by loadBannerList, so it is null or holds only non-null entries with icons; a
     * banner page position therefore indexes straight into it.
     */
    private List<BannerData> bannerData;

    public VideoHomeFragment() {

    }

    @Override
    protected int getHomeTab() {
        return 1001;
    }

    /**
     * Returns null when the source list is empty and otherwise a new, possibly empty list. Entries
     * that are null or lack an icon are dropped, "vip" entries are kept only for non-VIP users,
     * "vip_renew" entries only under the conditions below, and every other type is kept.
     */
    private List<BannerData> loadBannerList() {
        List<BannerData> bannerList = PromotionsHelper.sHomeBannerList;
        if (ListUtils.isEmpty(bannerList)) {
            return null;
        }
        List<BannerData> resultList = new ArrayList<>();
        for (BannerData one : bannerList) {
            if (one != null && StringUtils.isNotEmpty(one.getIcon())) {
                VipInfoData vipData = WallpaperLoginUtils.getInstance().getVipInfoData();
                if ("vip".equalsIgnoreCase(one.getType())) {
                    if (!(vipData != null && vipData.isVip())) { //不是VIP用户才显示此banner
                        resultList.add(one);
                    }
                } else if ("vip_renew".equalsIgnoreCase(one.getType())) {
                    //VIP续费提示banner的条件：
                    //1. 是VIP用户
                    //2. 不是永久VIP
                    //3. isRenew()为false
                    //4. VIP剩余有效期小于阈值天数
                    if (vipData != null && vipData.isVip() && !vipData.isForever() && !vipData.isRenew()) {
                        // The end date is compared against System.currentTimeMillis(), so it is
                        // read as epoch milliseconds.
                        long remainTime = vipData.getEnd_date() - System.currentTimeMillis();
                        int dday = ServerConfig.getInt("vip_renew_initial_before", 5);
                        // With the default of 5 days the threshold is 5*24*3600*1000 = 432,000,000
                        // ms, so a VIP ending in 3 days (259,200,000 ms) sees the banner and an
                        // expired one (remainTime <= 0) does not. The long cast comes before the
                        // multiplication because in int any day count of 25 or more would
                        // overflow.
                        long threshold = (long) dday * 24 * 3600 * 1000;
                        if (remainTime > 0 && remainTime < threshold) {
                            resultList.add(one);
                        }
                    }
                } else {
                    resultList.add(one);
                }
            }
        }
        return resultList;
    }

    private void setupBanner(View parentView) {
        bannerView = parentView.findViewById(R.id.home_banner);
        ViewGroup.LayoutParams params = bannerView.getLayoutParams();
        if (params != null) {
            // Multiplies before dividing to keep precision: a 1080 px wide screen gives
            // 1080*128/336 = 411 px after integer division.
            params.height = ScreenUtils.getScreenWidth() * 128 / 336;  //banner尺寸比例：336x128
        }

        bannerData = loadBannerList();
        // Logs a "show" event for each selected page; the bounds check matters because
        // refreshBanner can replace bannerData with a shorter list.
        bannerView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (bannerData != null && position < bannerData.size()) {
                    BannerData banner = bannerData.get(position);
                    if (banner != null) {
                        UmengEvent.logMainBanner("show", banner.getName());
                    }
                }
            }
        });

        // Loads only String paths, with rounded corners from CommonUtils.getListRadius(); any
        // other path type leaves the ImageView as it was. Pages advance every 3000 ms.
        bannerView.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                if (path instanceof String) {
                    GlideImageLoader.bindImage(context, (String) path, imageView, CommonUtils.getListRadius());
                }
            }
        }).setOnBannerListener(position -> onBannerClicked(position))
                .setDelayTime(3000);

        // With no banners the view is hidden before any images are set, so autoplay is never
        // started.
        if (ListUtils.isEmpty(bannerData)) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        bannerView.setVisibility(View.VISIBLE);
        List<String> imageUrls = new ArrayList<>();
        for (BannerData one : bannerData) {
            if (one != null) {
                imageUrls.add(one.getIcon());
            }
        }
        bannerView.setImages(imageUrls)
                .start();
    }

    /**
     * Uses one grid column per EHomeGrid constant, so all shortcuts sit in a single row. Clicks
     * arrive as item-child clicks on head_grid_layout, which HomeFunctionAdapter registers, and go
     * to the constant's onClickListener with the host activity.
     */
    private void setupFunctionGrid(View parentView) {
        if (parentView == null) {
            return;
        }
        List<EHomeGrid> functions = Arrays.asList(EHomeGrid.values());
        RecyclerView rv = parentView.findViewById(R.id.home_head_rv);

        rv.setLayoutManager(new FixGridLayoutManager(getContext(), functions.size()));
        BaseQuickAdapter<EHomeGrid, BaseViewHolder> rvAdapter = new HomeFunctionAdapter(functions);
        rv.setAdapter(rvAdapter);
        rvAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < functions.size()) {
                    EHomeGrid item = functions.get(position);
                    if (item != null) {
                        item.onClickListener(mActivity);
                    }
                }
            }
        });
    }

    /**
     * Logs a "click" event, then passes the banner's action and content to TaskHelper.handleTask
     * with false as the last argument; positions past the current list are ignored.
     */
    private void onBannerClicked(int position) {
        if (bannerData != null && position < bannerData.size()) {
            BannerData banner = bannerData.get(position);
            if (banner != null) {
                UmengEvent.logMainBanner("click", banner.getName());
                TaskHelper.handleTask(mActivity, banner.getAction(), banner.getContent(), false);
            }
        }
    }

    /**
     * Does nothing before setupBanner has run or after onDestroyView has cleared bannerView.
     * Otherwise it reloads the filtered list and swaps the images in place, or stops autoplay and
     * hides the banner when the list is null or empty.
     */
    private void refreshBanner() {
        if (bannerView == null) {
            return;
        }

        bannerData = loadBannerList();
        if (ListUtils.isNotEmpty(bannerData)) {
            List<String> imageUrls = new ArrayList<>();
            for (BannerData one : bannerData) {
                if (one != null) {
                    imageUrls.add(one.getIcon());
                }
            }
            bannerView.update(imageUrls);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.stopAutoPlay();
            bannerView.setVisibility(View.GONE);
        }
    }

    public static VideoHomeFragment newInstance() {
        return new VideoHomeFragment();
    }

    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        // Starts from HomeTabManage's live default tab list and keeps the tabs under the name that
        // HomeTabManage maps from this page's tab id.
        List<MainTabDataList> mainTabList = HomeTabManage.getInstance().createLiveDefaultTabDataList();
        return HomeTabManage.getInstance().getTabDataList(mainTabList, HomeTabManage.getTabName(getHomeTab()));
    }

    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        return HomeTabManage.getInstance().getServiceConfigTabDataList(getHomeTab());
    }

    @Override
    protected void initHeadContainer(LinearLayout container) {
        // Registers before the container check, so registration happens on every call even when
        // nothing is inflated.
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_login_success", this);
        EventManager.getInstance().registerEvent("event_vip_open", this);

        if (container == null) {
            return;
        }
        View inflateView = View.inflate(getContext(), R.layout.wallpaperdd_home_core_grid_view, null);
        setupFunctionGrid(inflateView);
        setupBanner(inflateView);

        container.removeAllViews();
        // Fills the container's width and wraps the height, so the header takes the height that
        // setupBanner computed for the banner.
        container.addView(inflateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_login_success", this);
        EventManager.getInstance().unregisterEvent("event_vip_open", this);
        // Stops autoplay before dropping the reference, so scrolling does not go on after the view
        // is gone; the null also makes refreshBanner, onPause and onResume skip the banner.
        if (bannerView != null) {
            bannerView.stopAutoPlay();
            bannerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            // Restarts the scrolling that onPause stopped.
            bannerView.startAutoPlay();
        }
    }

    @Override
    public void update(Observable obj, EventInfo arg) {
        super.update(obj, arg);
        if ("event_user_status_changed".equalsIgnoreCase(arg.getEventName())
                || "event_login_success".equalsIgnoreCase(arg.getEventName())
                || "event_vip_open".equalsIgnoreCase(arg.getEventName())) {
            refreshBanner();
        }
    }

    /**
     * Binds each constant's name and icon resource, then applies SkinManager's alpha, text color
     * and icon keys. The skin icon call comes after the plain resource is set. The child-click
     * registration on head_grid_layout is what makes the fragment's OnItemChildClickListener
     * receive taps.
     */
    private static class HomeFunctionAdapter extends BaseQuickAdapter<EHomeGrid, BaseViewHolder> {
        public HomeFunctionAdapter(List<EHomeGrid> data) {
            super(R.layout.wallpaperdd_item_home_core_grid, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, EHomeGrid item) {
            if (item != null) {
                helper.setText(R.id.head_tv, item.getName());
                helper.setImageResource(R.id.head_iv, item.getResId());
                ImageView iconImageView = (ImageView) helper.getView(R.id.head_iv);

                SkinManager.getInstance().setViewAlpha(iconImageView, "alpha_home_core");
                SkinManager.getInstance().setTextViewColor(helper.getView(R.id.head_tv), "home_core_text_color");
                SkinManager.getInstance().setImageDrawable(iconImageView, item.getSkinIconKey());
                helper.addOnClickListener(R.id.head_grid_layout);
            }
        }
    }
}
