/*
 * Hosts one CommonTabFragment with the coin log tabs under a titled top bar whose back arrow
 * finishes the activity; start launches it from any Activity with no extras.
 */
package com.soldaren.wallpaper.ui.coin.record;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.ui.base.CommonTabFragment;
import com.soldaren.wallpaper.ui.base.CommonTabFragmentFactory;

@StatisticsPage("多多币记录")
public class CoinRecordActivity extends SingleFragmentActivity<CommonTabFragment> {
	@Override
	protected void initTopBar(DDTopBar topBar) {
		super.initTopBar(topBar);
		topBar.setTitle("多多币记录");
		topBar.setLeftBackClickListener(this::onBackClick);
	}
	
	private void onBackClick(View view) {
		finish();
	}
	
	@Override
	protected CommonTabFragment createFragment() {
		// The content fragment comes from CommonTabFragmentFactory's coin log entry.
		return CommonTabFragmentFactory.getCoinLogFragment();
	}
	
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, CoinRecordActivity.class);
		activity.startActivity(intent);
	}
}
