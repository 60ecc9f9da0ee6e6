package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;

/**
 * 我制作的视频
 */
@StatisticsPage("我制作的视频")
public class UserMadeActivity extends BaseActivity {
	private DDTopBar topBar;
	private UserMadeFragment madeFragment;

	private void onBackClick(View v) {
		finish();
	}

	private void onClearClick(View v) {
		if (madeFragment != null) {
			madeFragment.clear();
		}
	}

	public static void start(Context context) {
		Intent starter = new Intent(context, UserMadeActivity.class);
		if (!(context instanceof Activity)) {
			starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(starter);
	}

	/**
	 * 列表为空时隐藏右上角的清空按钮
	 */
	public void showClearView(boolean show) {
		if (topBar != null) {
			topBar.getRightTv().setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected boolean isThemeStatusBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_user_made);

		topBar = findViewById(R.id.top_bar);
		topBar.setTitle("我制作的视频");
		topBar.setLeftBackClickListener(this::onBackClick);
		topBar.setRightText("清空");
		topBar.setRightTvClickListener(this::onClearClick);
		showClearView(false);

		madeFragment = UserMadeFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, madeFragment).commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		madeFragment = null;
		topBar = null;
	}
}
