/*
 * Hosts a UserPostFragment under a title bar with a back button and a "清空" (clear) action, plus a
 * bottom banner ad. The clear action is made visible at creation, showClearView can change that
 * later, and taps on it are forwarded to the fragment's clear(). onDestroy releases the ad.
 */
package com.soldaren.wallpaper.user.collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;
import com.soldaren.wallpaper.utils.CommonUtils;

@StatisticsPage("我的帖子")
public class UserPostActivity extends BaseActivity {
	private TextView clearView;

	private UserPostFragment postFragment;
	private MineBottomBannerAd bannerAd;
	private FrameLayout bannerAdContainer;

	public static void start(Context context) {
		Intent intent = new Intent(context, UserPostActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_userfavoratepost);

		TextView tvTitle = findViewById(R.id.title_name_tv);
		tvTitle.setText("我的帖子");

		clearView = findViewById(R.id.title_right_tv);
		clearView.setText("清空");
		// The clear action is shown from the start. showClearView is the only other place that
		// changes its visibility.
		clearView.setVisibility(View.VISIBLE);

		postFragment = new UserPostFragment();

		// replace swaps out any fragment already in content_fl, such as one restored after
		// recreation, for the newly created one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_fl, postFragment)
				.commitAllowingStateLoss();

		findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
		clearView.setOnClickListener(v -> {
			// Taps that isFastClick flags as too quick are ignored, so clear() is not run several
			// times in a row.
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (postFragment != null) {
				postFragment.clear();
			}
		});

		bannerAdContainer = findViewById(R.id.bottom_banner_ad_fl);
		bannerAd = new MineBottomBannerAd("我的帖子页面");
		bannerAd.showBannerAd(this, bannerAdContainer, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bannerAd != null) {
			// The ad is destroyed with its container, and the reference is dropped so the release
			// happens once.
			bannerAd.destroy(bannerAdContainer);
			bannerAd = null;
		}
	}

	public void showClearView(boolean show) {
		if (clearView != null) {
			// Calls made before onCreate assigns clearView are ignored.
			clearView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}
}
