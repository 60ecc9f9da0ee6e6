/*
 * Shows a tabbed screen whose tabs come from the view model. The static start method stores the
 * entry type in sDownFromType. It then opens either the login screen, when the user is not logged
 * in, or this activity. onCreate binds the views and asks the view model for the section list.
 * Observers set the StateLayout page state and, when the tab list arrives, wire a MagicIndicator
 * navigator and a TabStateAdapter to the same ViewPager. sDownFromType is static state shared by
 * all instances, and it is reset to DOWN_FROM_NONE when the activity finishes or is destroyed.
 */
package com.soldaren.wallpaper.ui.coin.freead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IntDef;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 免广告
 */
@StatisticsPage("免广告页面")
public class FreeAdActivity extends BaseVMActivity<FreeAdViewModel> {

	/**
	 * Entry-point codes stored in sDownFromType; the DownFromType annotation limits which ints
	 * callers may pass to start.
	 */
	public static final int DOWN_FROM_NONE = 1001;//其他入口
	public static final int DOWN_FROM_WP_DETAIL = 1002;//壁纸详情页面
	public static final int DOWN_FROM_BATCH_SET = 1003;//壁纸批量下载
	@IntDef({
			DOWN_FROM_NONE,
			DOWN_FROM_WP_DETAIL,
			DOWN_FROM_BATCH_SET
	})
	public @interface DownFromType {}
	/**
	 * Static, so it is shared across instances and stays set until start overwrites it or
	 * onPause/onDestroy resets it.
	 */
	public static @DownFromType int sDownFromType = DOWN_FROM_NONE;

	private MagicIndicator magicIndicator;
	private FixViewPager viewPager;
	private StateLayout stateLayout;

	/**
	 * Must run after setContentView, because findViewById needs the inflated layout; onCreate
	 * keeps that order.
	 */
	private void initView() {
		magicIndicator = findViewById(R.id.tab_view);
		viewPager = findViewById(R.id.pager_vp);
		stateLayout = findViewById(R.id.state_layout);


		DDTopBar mDDTopBar = findViewById(R.id.top_bar);
		mDDTopBar.setTitle("免广告");
		mDDTopBar.setLeftBackClickListener(v -> onBackClicked(v));
		// Retry on the failed view repeats the same section-list request that onCreate made.
		stateLayout.setOnFailedClickListener(v -> onRetryClicked(v));
	}

	private void onBackClicked(View v) {
		finish();
	}

	private void onRetryClicked(View v) {
		loadGoodsSectionList();
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, this::onPageStateChanged);
		mViewModel.getTabFragmentLiveData().observe(this, this::onTabsLoaded);
	}

	private void onPageStateChanged(Integer state) {
		// Null page-state events are skipped, so the layout keeps its current state.
		if (state != null) {
			stateLayout.setPageState(state);
		}
	}

	private void onTabsLoaded(List<TabFragmentData> tabFragmentDataList) {
		if (tabFragmentDataList == null) return;
		// 设置indicator
		CommonNavigator commonNavigator = new CommonNavigator(mActivity);
		commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabFragmentDataList));
		magicIndicator.setNavigator(commonNavigator);
		// Called after setNavigator so the indicator follows the pager's scrolling and selection.
		ViewPagerHelper.bind(magicIndicator, viewPager);
		// 配置viewPager
		TabStateAdapter adapter = new TabStateAdapter(getSupportFragmentManager(), tabFragmentDataList);
		viewPager.setAdapter(adapter);
		// Only the batch-set entry preselects a tab: the first tab whose id is 1004. If no tab
		// matches, the pager stays on its default item.
		if (sDownFromType == DOWN_FROM_BATCH_SET) {
			for (int i = 0; i < tabFragmentDataList.size(); i++) {
				TabFragmentData fragmentData = tabFragmentDataList.get(i);
				if (fragmentData != null && fragmentData.getId() == 1004) {
					viewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	private void loadGoodsSectionList() {
		mViewModel.getGoodsSectionList();
	}

	public static void start(Activity mActivity, @DownFromType int fromType) {
		// Stored before the login check, so the value stays set even when the login screen opens
		// instead of this activity.
		sDownFromType = fromType;

		// 判断是否已经登录，不登录则启动登录页面
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(mActivity);
		} else {
			mActivity.startActivity(new Intent(mActivity, FreeAdActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_free_ad);
		initView();
		// Runs after initView, so the state layout and pager exist before any result is shown.
		loadGoodsSectionList();
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 is handled. Result 1001 opens the coin shop and closes this
		// screen, 1002 just closes it, and any other result leaves it open.
		if (requestCode == 1000) {
			if (resultCode == 1001) {
				CoinShopActivity.start(mActivity);
				finish();
			} else if (resultCode == 1002) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sDownFromType = DOWN_FROM_NONE;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets as soon as the activity is finishing, without waiting for onDestroy.
		if (isFinishing()) {
			sDownFromType = DOWN_FROM_NONE;
		}
	}
}
