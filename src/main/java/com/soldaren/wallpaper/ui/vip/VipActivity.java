/*
 * Hosts the VIP list fragment under a custom top bar whose look follows the fragment's scroll
 * position. createFragment connects the fragment's scroll callback to updateStyleOnScroll, which
 * fades in the title background over the first 100 dp and recolors the title and icons. initTopBar
 * applies the unscrolled style, logs the page view and obtains the VipViewModel through this
 * activity. A popup built on first use from the right icon offers a single support entry.
 * openWithholding allows the auto-renewal screen only after checking login state, loaded data and
 * the renew flag.
 */
package com.soldaren.wallpaper.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.DrawableUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.ui.vip.adapter.VipMoreAdapter;
import com.soldaren.wallpaper.ui.vip.viewmodel.VipViewModel;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.JumpAppUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员页面
 */
@StatisticsPage("会员")
public class VipActivity extends SingleFragmentActivity<VipListFragment> {

    /**
     * Scroll distance at which the top bar becomes fully opaque.
     */
    private static final int SCROLL_THRESHOLD = (int) DensityUtils.dp2px(100);

    private DDTopBar topBar;

    /**
     * Records whether light status bar mode is in effect, so the StatusBarUtils calls run only
     * when the state has to change.
     */
    private boolean lightStatusBar = false;
    private BasePopupWindow moreMenu;
    private VipViewModel viewModel;

    private void onBackClick(View v) {
        finish();
    }

    private void onMoreClick(View v) {
        showMoreMenu();
    }

    private void onMoreItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (moreMenu != null) {
            moreMenu.dismiss();
        }

        // Position 0 is the only entry the menu list holds.
        if (position == 0) {// 联系客服
            JumpAppUtils.jumpToQQ2(mActivity, "123456789");
        }
    }

    /**
     * The checks run in order: not logged in opens login, missing page data asks for a reload, and
     * no renewing subscription shows a notice. Only when all three pass does it open the
     * withholding screen with the VIP info.
     */
    private void openWithholding() {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(mActivity);
            return;
        }

        // vipDetailData is read from the view model and never set in this class, so it is null
        // until data has loaded into that instance.
        if (viewModel == null || viewModel.vipDetailData == null) {
            ToastUtils.showShort("请重新加载页面数据");
            return;
        }

        VipInfoData vipInfo = viewModel.vipDetailData.getVipInfo();
        if (vipInfo == null || !vipInfo.isRenew()) {
            ToastUtils.showShort("您当前未开通自动续费");
            return;
        }

        VipWithholdingActivity.start(mActivity, vipInfo);
    }

    private void showMoreMenu() {
        // The popup and its list are built once and reused on later taps.
        if (moreMenu == null) {
            moreMenu = new BasePopupWindow(mActivity) {
                @Override
                protected boolean isDimAmount() {
                    return true;
                }
            };
            View contentView = View.inflate(mActivity, R.layout.wallpaperdd_popup_vip_more, null);
            RecyclerView moreList = contentView.findViewById(R.id.list_rv);
            moreList.setHasFixedSize(true);
            moreList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            List<String> list = new ArrayList<>();
            list.add("联系客服");
            BaseQuickAdapter adapter=new VipMoreAdapter(list);
            adapter.setOnItemClickListener((adapter1, view, position) -> onMoreItemClick(adapter1, view, position));
            moreList.setAdapter(adapter);

            moreMenu.setContentView(contentView);
            moreMenu.setFocusable(true);
            moreMenu.setTouchable(true);
            moreMenu.setDimAmount(0.3f);
            moreMenu.setOutsideTouchable(false);
            moreMenu.setBackgroundDrawable(new ColorDrawable());
        }

        // Returns early if the popup is already showing, so repeated taps do not show it twice.
        if (moreMenu == null || moreMenu.isShowing()) {
            return;
        }

        // The popup is shown below the right icon, shifted left and down by 5 dp.
        int offset = (int) DensityUtils.dp2px(5);
        moreMenu.showAsDropDown(topBar.getRightIv(), -offset, offset);
    }

    /**
     * Handles three bands of scroll distance. At or past the threshold, the bar is opaque and
     * light status bar mode is set. At exactly 0, the bar is transparent and the status bar mode
     * depends on VIP state. In between, alpha is the fraction of the threshold and the status bar
     * is left alone; if the threshold came to 300 px, a scroll of 150 gives alpha 0.5.
     */
    private void updateStyleOnScroll(int scrollY) {

        if (mActivity == null || topBar == null) {
            return;
        }

        float alpha;
        boolean vip = WallpaperLoginUtils.getInstance().isVip();

        if (Math.abs(scrollY) >= SCROLL_THRESHOLD) {
            alpha = 1f;
            if (!lightStatusBar) {
                // The flag takes the return value, so a failed switch leaves it false and the
                // switch is tried again on the next event in this band.
                lightStatusBar = StatusBarUtils.setStatusBarLightMode(mActivity);
            }
        } else if (Math.abs(scrollY) == 0) {
            alpha = 0;
            if (vip) {
                if (!lightStatusBar) {
                    lightStatusBar = StatusBarUtils.setStatusBarLightMode(mActivity);
                }
            } else {
                if (lightStatusBar) {
                    // setStatusBarDarkMode's result is negated, so the flag only clears when the
                    // switch to dark mode succeeded.
                    lightStatusBar = !StatusBarUtils.setStatusBarDarkMode(mActivity);
                }
            }
        } else {
            alpha = Math.abs(scrollY) * 1.0f / SCROLL_THRESHOLD;
        }

        // 标题文本
        int titleColor = vip ? ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_1_color)
                : ColorUtils.computeColor(Color.WHITE, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_1_color), alpha);
        // VIP users always get the fixed dark title color. Others get a color computed from white,
        // the dark text color and alpha, so it changes with scroll.
        topBar.getTitleBgIv().setAlpha(alpha);
        topBar.getTitleNameTv().setTextColor(titleColor);

        // left and right
        int btnColor;
        // The icon tint follows the same rule, using a fixed grey in place of the dark text color.
        if (vip) {
            btnColor = Color.rgb(153, 157, 167);
        } else {
            btnColor = ColorUtils.computeColor(Color.WHITE, Color.rgb(153, 157, 167), alpha);
        }

        Drawable backIcon = ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.wallpaperdd_btn_back_to_main_normal_white);
        if (backIcon != null) {
            // mutate() gives this drawable its own state, so the tint does not change other
            // drawables loaded from the same resource.
            backIcon = DrawableUtils.setDrawableTintColor(backIcon.mutate(), btnColor);
            topBar.getLeftBackIv().setImageDrawable(backIcon);
        }

        Drawable moreIcon = ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.wallpaperdd_user_post_item_setting);
        if (moreIcon != null) {
            moreIcon = DrawableUtils.setDrawableTintColor(moreIcon.mutate(), btnColor);
            topBar.getRightIv().setImageDrawable(moreIcon);
        }
    }

    @Override
    protected void initTopBar(DDTopBar r) {
        super.initTopBar(r);

        StatisticsHelper.onEvent(mActivity.getApplicationContext(), "EVENT_VIP_PAGE_SHOW");
        // 打开会员页面
        AppDepend.Ins.provideDataManager().logVipPageShow().enqueue(null);

        topBar = r;
        topBar.setLeftBackClickListener(view -> onBackClick(view));
        topBar.setTitle("会员");
        topBar.getRightIv().setOnClickListener(view -> onMoreClick(view));

        // Applies the unscrolled style before any scroll event arrives.
        updateStyleOnScroll(0);

        // Obtained through this activity, so openWithholding sees only the data that this instance
        // holds.
        viewModel = ViewModelProviders.of(this).get(VipViewModel.class);
    }

    @Override
    protected VipListFragment createFragment() {
        VipListFragment fragment = VipListFragment.newInstance();
        fragment.setOnScrollChangeListener(this::updateStyleOnScroll);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_activity_vip_pay;
    }

    public static void start(Context context, String from) {
        // Rapid repeat calls are dropped before any logging, and the entrance is logged only when
        // a non-empty source is given.
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (!StringUtils.isEmpty(from)) {
            UmengEvent.logVipEntranceClick(from);
        }
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

}
