/*
 * Hosts a UserMessageFragment titled "评论我的" for the logged-in user. start sends the user to login
 * when nobody is logged in. initVariables checks again, showing a toast and returning false
 * without a login. createFragment passes 102, the user id and the title.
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
 * 用户消息-评论我的
 */
public class UserCommentMsgActivity extends SingleFragmentActivity<UserMessageFragment> {
	public static void start(Activity context) {
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(context);
		} else {
			Intent intent = new Intent(context, UserCommentMsgActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	protected void initTopBar(DDTopBar topBar) {
		topBar.setTitle("评论我的");
		topBar.setLeftBackClickListener(this::onBackClick);
	}

	@Override
	protected boolean initVariables() {
		final boolean isLogin = WallpaperLoginUtils.getInstance().isLogin();
		if (isLogin) {
			return true;
		} else {
			ToastUtils.showShort("还没有登录！");
			return false;
		}
	}

	@Override
	protected UserMessageFragment createFragment() {
		return UserMessageFragment.newInstance(102
				, WallpaperLoginUtils.getInstance().getUserId(), "评论我的");
	}

	private void onBackClick(View v) {
		finish();
	}
}
