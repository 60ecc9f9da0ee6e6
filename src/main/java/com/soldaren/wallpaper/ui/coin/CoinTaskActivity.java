/*
 * Opens the coin task screen for signed-in users and hosts the task list fragment in its content
 * area.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

@StatisticsPage("金币任务页面")
public class CoinTaskActivity extends BaseActivity {
	public static void start(Activity activity) {
		// Signed-out users get the login screen instead.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(activity);
		} else {
			Intent intent = new Intent(activity, CoinTaskActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_coin_task);
		((TextView) findViewById(R.id.title_name_tv)).setText("赚多多币");
		// Each time onCreate runs, a new task fragment replaces whatever content_fl holds, without
		// throwing if the state has already been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_fl, CoinTaskFragment.newInstance(), CoinTaskFragment.class.getName())
				.commitAllowingStateLoss();
		findViewById(R.id.title_back_iv).setOnClickListener((v) -> finish());
	}
}
