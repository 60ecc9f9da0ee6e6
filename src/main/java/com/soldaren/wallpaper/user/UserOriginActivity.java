/*
 * Screen titled 我支持的原创 that puts a UserMediaFragment created with type 101 into its content area
 * and shows a bottom banner ad, which is destroyed along with the activity.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;
import com.soldaren.wallpaper.user.collect.UserMediaFragment;

@StatisticsPage("我支持的原创")
public class UserOriginActivity extends BaseActivity {
	private FrameLayout bottomBannerAdLayout;
	private MineBottomBannerAd bottomBannerAd;

	private void onBackClick(View v) {
		finish();
	}

	public static void start(Context context) {
		Intent starter = new Intent(context, UserOriginActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaperdd_activity_userfavoratepost);

		TextView titleNameTv = findViewById(R.id.title_name_tv);
		titleNameTv.setText("我支持的原创");

		UserMediaFragment fragment = UserMediaFragment.newInstance(101);
		// replace drops any fragment already in content_fl; commitAllowingStateLoss commits
		// without throwing even if the state has already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, fragment).commitAllowingStateLoss();

		findViewById(R.id.title_back_iv).setOnClickListener(this::onBackClick);

		// banner广告
		bottomBannerAdLayout = findViewById(R.id.bottom_banner_ad_fl);
		bottomBannerAd = new MineBottomBannerAd("我支持的原创");
		bottomBannerAd.showBannerAd(this, (ViewGroup) findViewById(R.id.bottom_banner_ad_fl), null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad against its container, then drops the reference so it is not destroyed
		// twice.
		if (bottomBannerAd != null) {
			bottomBannerAd.destroy(bottomBannerAdLayout);
			bottomBannerAd = null;
		}
	}
}
