/*
 * Hosts a UserAttentionFragment in fans mode for the signed-in user, given that user's suid and
 * token. start sends users who are not logged in to the login page instead.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

@StatisticsPage("用户粉丝页面")
public class UserFansActivity extends SingleFragmentActivity<UserAttentionFragment> {
	private UserData userData;

	public static void start(Activity activity) {
		if(!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(activity);
		}
		else {
			Intent intent = new Intent(activity, UserFansActivity.class);
			activity.startActivity(intent);
		}
	}
	@Override
	protected void initTopBar(DDTopBar topBar) {
		topBar.setTitle("我的粉丝");
		topBar.setLeftBackClickListener((v -> onBackClick(v)));
	}
	@Override
	protected boolean initVariables() {
		userData = WallpaperLoginUtils.getInstance().getUserData();
		// A missing user or a non-positive suid shows a toast and returns false, so no fan list is
		// built for it.
		if(userData == null || userData.getSuid() <= 0) {
			ToastUtils.showShort("还没有登录！");
			return false;
		}
		return true;
	}

	@Override
	protected UserAttentionFragment createFragment() {
		// Fans mode needs both the suid and the token of the logged-in user.
		return UserAttentionFragment.newFansInstance(userData.getSuid(),userData.getUtoken());
	}

	private void onBackClick(View v){
		finish();
	}
}
