/*
 * Shows system messages in a UserSysMessageTabFragment under the title 系统消息, with login checked
 * both in start and in initVariables.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 系统消息页面
 */
public class UserSysMessageActivity extends SingleFragmentActivity<UserSysMessageTabFragment> {
	private void onBackClick(View v) {
		finish();
	}

	public static void start(Activity mainActivity) {
		// A guest is sent to the login screen and this activity is not started at all.
		if(!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(mainActivity);
			return;
		}
		Intent starter = new Intent(mainActivity, UserSysMessageActivity.class);
		// CLEAR_TOP with SINGLE_TOP: if this activity is already in the task, the screens above it
		// close and the existing instance receives the intent instead of a new one being created.
		starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainActivity.startActivity(starter);
	}

	@Override
	protected void initTopBar(DDTopBar topBar) {
		topBar.setTitle("系统消息");
		topBar.setLeftBackClickListener(this::onBackClick);
	}

	@Override
	protected boolean initVariables() {
		// Rechecked because the activity can be reached without going through start; false is
		// returned together with a toast.
		if(!WallpaperLoginUtils.getInstance().isLogin()) {
			ToastUtils.showShort("还没有登录！");
			return false;
		}

		return true;
	}

	@Override
	protected UserSysMessageTabFragment createFragment() {
		UserSysMessageTabFragment fragment = UserSysMessageTabFragment.newInstance();
		return fragment;
	}
}
