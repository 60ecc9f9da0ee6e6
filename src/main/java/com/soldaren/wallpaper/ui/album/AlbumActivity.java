/*
 * Shows the album screen: a top bar titled "套图", and a tab strip bound to a view pager of
 * fragments built from the default album tab data. onCreate inflates the layout, finds the views,
 * builds the tab list and its TabAdapter, and only then calls initNavigator, because the navigator
 * reads both viewPager and tabDataList. getBatchSetWallpaperHelper gives callers one helper
 * instance, created on first use and dropped when the activity is destroyed.
 */
package com.soldaren.wallpaper.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.main.MainTabDataList;
import com.soldaren.wallpaper.ui.main.HomeTabManage;
import com.soldaren.wallpaper.video.batch.BatchSetWallpaperHelper;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage("套图")
public class AlbumActivity extends BaseActivity {
	private MagicIndicator indicator; // 导航器
	private FixViewPager viewPager;
	private TabAdapter tabAdapter;
	private List<TabFragmentData> tabDataList;
	private BatchSetWallpaperHelper batchSetWallpaperHelper;

	/**
	 * Takes the default album tabs from HomeTabManage and turns them into fragment tab data tagged
	 * "套图". The same list feeds both the pager adapter and the navigator, so titles and pages
	 * match by index.
	 */
	private List<TabFragmentData> createTabDataList() {
		List<MainTabDataList> tabList = HomeTabManage.getInstance().createAlbumDefaultTabDataList();

		return HomeTabManage.getInstance().getTabDataList(tabList, "套图");
	}

	// 设置Navigator控件并与viewPager绑定
	private void initNavigator() {
		// Must run after viewPager and tabDataList are assigned, since NavigatorTabAdapter is
		// built from both; the 5 dp side padding is converted to pixels for the current density.
		CommonNavigator commonNavigator = new CommonNavigator(mActivity);
		commonNavigator.setLeftPadding((int) DensityUtils.dp2px(5));
		commonNavigator.setRightPadding((int) DensityUtils.dp2px(5));
		commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabDataList));
		indicator.setNavigator(commonNavigator);

		// Keeps the indicator's selected tab in step with pager swipes and scrolling.
		ViewPagerHelper.bind(indicator, viewPager);
	}

	private void onBackClick(View view) {
		finish();
	}

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, AlbumActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaperdd_activity_common_tab_viewpager);

		// 设置顶部导航条
		DDTopBar topBar = findViewById(R.id.top_bar);

		topBar.setTitle("套图");
		topBar.setLeftBackClickListener(this::onBackClick);

		indicator = findViewById(R.id.tab_view);
		viewPager = findViewById(R.id.pager_vp);

		// The list is built before the adapter and before initNavigator so that both receive the
		// same, already filled list.
		tabDataList = createTabDataList();
		tabAdapter = new TabAdapter(getSupportFragmentManager(), tabDataList);

		viewPager.setAdapter(tabAdapter);
		initNavigator();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cached helper, so any later call to getBatchSetWallpaperHelper would build a
		// new one.
		batchSetWallpaperHelper = null;
	}

	/**
	 * Lazily creates the helper; every caller gets the same instance until onDestroy clears it.
	 */
	public BatchSetWallpaperHelper getBatchSetWallpaperHelper() {
		if (batchSetWallpaperHelper == null) {
			batchSetWallpaperHelper = new BatchSetWallpaperHelper();
		}

		return batchSetWallpaperHelper;
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}
}
