/*
 * Shows the purchase history as tabbed pages: a ViewPager whose pages are the view model's
 * tabFragments, with a MagicIndicator tab strip built from the same list. Opening the page
 * requires a logged-in user; otherwise start sends the user to login.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 订单页面
 */
@SuppressWarnings("rawtypes")
@StatisticsPage("订单页面")
public class OrderActivity extends BaseVMActivity<OrderViewModel> {

  private MagicIndicator magicIndicator;

  private FixViewPager viewPager;

  public static void start(Activity activity) {
    if (!WallpaperLoginUtils.getInstance().isLogin()) {
      UserLoginActivity.start(activity);
      return;
    }
    Intent intent = new Intent(activity, OrderActivity.class);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wallpaperdd_activity_coin_order);
    ((TextView) findViewById(R.id.title_name_tv)).setText("购买记录");
    findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());

    magicIndicator = findViewById(R.id.tab_view);
    viewPager = findViewById(R.id.pager_vp);
    // The navigator is set up before the pager gets its adapter, and ViewPagerHelper.bind keeps
    // the tab strip following page scrolls and selections.
    initNavigator();

    // Pages and tabs read the same tabFragments list, so their counts and order match.
    TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager(), mViewModel.tabFragments);
    viewPager.setAdapter(tabAdapter);
  }

  private void initNavigator() {
    CommonNavigator navigator = new CommonNavigator(mActivity);
    // Adjust mode spreads the tabs across the strip's width instead of letting them scroll.
    navigator.setAdjustMode(true);
    navigator.setAdapter(new NavigatorTabAdapter(viewPager, mViewModel.tabFragments));
    magicIndicator.setNavigator(navigator);
    ViewPagerHelper.bind(magicIndicator, viewPager);
  }
}
