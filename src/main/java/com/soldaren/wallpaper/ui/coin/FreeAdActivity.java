/*
 * Shows the ad-free goods as swipeable tabs. onCreate asks the view model for goods sections, and
 * when the fragment info list arrives, the same list builds both the tab indicator and the pager
 * adapter. Page state events from the view model switch the state layout, and tapping its failed
 * state repeats the request. start opens the screen directly, with no login check.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage("免广告页面")
public class FreeAdActivity extends BaseVMActivity<FreeAdViewModel> {
	private MagicIndicator tabIndicator;
	private FixViewPager viewPager;
	private StateLayout stateLayout;

	private void initViews() {
		tabIndicator = findViewById(R.id.tab_view);
		viewPager = findViewById(R.id.pager_vp);
		stateLayout = findViewById(R.id.state_layout);
		((TextView) findViewById(R.id.title_name_tv)).setText("免广告");
		findViewById(R.id.title_back_iv).setOnClickListener((v) -> finish());
		// Retrying goes through the same view model call that onCreate makes.
		stateLayout.setOnFailedClickListener((v) -> loadGoodsSections());
	}

	private void loadGoodsSections(){
		mViewModel.getGoodsSectionList();
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, FreeAdActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, pageStateOrigin -> {
			if(pageStateOrigin != null) {
				// Null states are ignored, so the layout keeps its last state.
				stateLayout.setPageState(pageStateOrigin);
			}
		});
		mViewModel.getTabFragmentLiveData().observe(this, fragmentInfoList -> {
			if(fragmentInfoList == null){
				return;
			}
			// Each delivery rebuilds the navigator and the pager adapter from scratch, replacing
			// any earlier tabs.
			CommonNavigator commonNavigator = new CommonNavigator(mActivity);
			commonNavigator.setAdapter(
					new NavigatorTabAdapter(viewPager,fragmentInfoList));
			tabIndicator.setNavigator(commonNavigator);

			// Binding makes the indicator follow the pager's scrolls and page changes.
			ViewPagerHelper.bind(tabIndicator, viewPager);
			TabStateAdapter tabStateAdapter = new TabStateAdapter(
					getSupportFragmentManager(),fragmentInfoList);
			viewPager.setAdapter(tabStateAdapter);
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_free_ad);
		initViews();
		// Loading starts only after initViews has found stateLayout, which the page state observer
		// uses.
		loadGoodsSections();
	}
}
