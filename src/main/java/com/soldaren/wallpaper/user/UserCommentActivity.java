/*
 * Shows the signed-in user's comment list on a single-fragment screen with a titled top bar whose
 * back icon closes the screen. Login is checked twice: start sends signed-out users to the login
 * screen instead, and initVariables rejects the screen if it is reached without a login. The
 * fragment is built for the current user id.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

@StatisticsPage("用户评论页面")
public class UserCommentActivity extends SingleFragmentActivity<UserCommentFragment> {
    /**
     * Entry point; opens this screen only for a logged-in user.
     */
    public static void start(Activity activity) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(activity);
        } else {
            activity.startActivity(new Intent(activity, UserCommentActivity.class));
        }
    }

    @Override
    protected void initTopBar(DDTopBar contentView) {
        final TextView titleTextView = findViewById(R.id.title_name_tv);
        titleTextView.setText("我的评论");
        findViewById(R.id.title_back_iv).setOnClickListener(v ->
                finish()
        );
    }

    @Override
    protected boolean initVariables() {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            ToastUtils.showShort("还没有登录！");
            // After a short toast, a false result reports failed setup to the base activity.
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected UserCommentFragment createFragment() {
        return UserCommentFragment.newInstance(WallpaperLoginUtils.getInstance().getUserId());
    }
}
