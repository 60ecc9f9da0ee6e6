/*
 * Shows purchase records in tabs for a logged-in user. A view pager gets its pages from the view
 * model's tabData list. A MagicIndicator tab strip gets its titles from the same list and is bound
 * to the pager. start redirects users who are not logged in to the login screen.
 */
package com.soldaren.wallpaper.ui.coin.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage("订单页面")
public class OrderActivity extends BaseVMActivity<OrderViewModel> {
	private MagicIndicator magicIndicator;
	private FixViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_coin_order);

		DDTopBar topBar = findViewById(R.id.top_bar);
		topBar.setTitle("购买记录");
		topBar.setLeftBackClickListener(this::onBackClick);
		magicIndicator = findViewById(R.id.tab_view);
		viewPager = findViewById(R.id.pager_vp);
		// The navigator adapter takes viewPager, so the pager must be found before this call. The
		// tab titles and the pages both come from mViewModel.tabData.
		initIndicator();
		TabAdapter orderAdapter = new TabAdapter(getSupportFragmentManager(), mViewModel.tabData);
		viewPager.setAdapter(orderAdapter);
	}

	private void onBackClick(View view) {
		finish();
	}

	private void initIndicator() {
		CommonNavigator commonNavigator = new CommonNavigator(mActivity);
		// Adjust mode makes the CommonNavigator split the strip width among the tabs.
		commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, mViewModel.tabData));
		magicIndicator.setNavigator(commonNavigator);
		// ViewPagerHelper forwards the pager's scroll and page-selection events to the indicator,
		// so the tab highlight follows swipes.
		ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	public static void start(Activity activity) {
		// Same login gate as the other coin pages: a user who is not logged in goes to login
		// instead of this page.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(activity);
		} else {
			activity.startActivity(new Intent(activity, OrderActivity.class));
		}
	}
}
