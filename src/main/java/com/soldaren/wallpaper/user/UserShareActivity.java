/*
 * Hosts a UserMessageFragment for message type 103 under the title 分享我的, for logged-in users only.
 * start redirects a logged-out user to UserLoginActivity, and initVariables rechecks login,
 * returning false with a toast.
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
 * 分享我的页面
 */
public class UserShareActivity extends SingleFragmentActivity<UserMessageFragment> {
	private void onBackClick(View v) {
		finish();
	}

	public static void start(Activity context) {
		// A guest is sent to the login screen and this activity is not started at all.
		if(!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(context);
			return;
		}

		Intent starter = new Intent(context, UserShareActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void initTopBar(DDTopBar topBar) {
		topBar.setTitle("分享我的");
		topBar.setLeftBackClickListener(this::onBackClick);
	}

	@Override
	protected boolean initVariables() {
		// Rechecked here because the activity can be launched without going through start.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			ToastUtils.showShort("还没有登录！");
			return false;
		}

		return true;
	}

	@Override
	protected UserMessageFragment createFragment() {
		// The title doubles as the page path, so clicks in the list are logged under 分享我的.
		UserMessageFragment fragment = UserMessageFragment.newInstance(103, WallpaperLoginUtils.getInstance().getUserId(), "分享我的");
		return fragment;
	}
}
