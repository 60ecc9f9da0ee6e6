/*
 * Hosts a UserAlbumFragment under a title bar that has a back button and a "清空" (clear) action,
 * with a banner ad at the bottom. onCreate sets up the title, places the fragment, wires the
 * buttons and starts the ad, and onDestroy releases the ad. showClearView lets callers hide or
 * show the clear action.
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

@StatisticsPage("用户套图页面")
public class UserAlbumActivity extends BaseActivity {
	private TextView clearView;

	private UserAlbumFragment albumFragment;
	private MineBottomBannerAd bannerAd;
	private FrameLayout bannerAdContainer;

	public static void start(Context context) {
		Intent intent = new Intent(context, UserAlbumActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_useralbum);

		TextView tvTitle = findViewById(R.id.title_name_tv);
		tvTitle.setText("我的套图");

		clearView = findViewById(R.id.title_right_tv);
		clearView.setText("清空");

		albumFragment = new UserAlbumFragment();

		// Each onCreate makes a new fragment, and replace swaps out whatever fragment content_fl
		// already holds, including one restored after recreation.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_fl, albumFragment)
				.commitAllowingStateLoss();

		findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
		clearView.setOnClickListener(v -> {
			// A tap that isFastClick reports as too quick is dropped, so rapid taps do not call
			// clear() repeatedly.
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (albumFragment != null) {
				albumFragment.clear();
			}
		});

		bannerAdContainer = findViewById(R.id.bottom_banner_ad_fl);
		bannerAd = new MineBottomBannerAd("用户套图页面");
		bannerAd.showBannerAd(this, bannerAdContainer, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bannerAd != null) {
			// The ad is destroyed against the same container it was shown in, then nulled so it is
			// released only once.
			bannerAd.destroy(bannerAdContainer);
			bannerAd = null;
		}
	}

	public void showClearView(boolean show) {
		// clearView is only assigned in onCreate, so calls made before that do nothing.
		if (clearView != null) {
			clearView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}
}
