package com.soldaren.wallpaper.listeners;

import android.app.Activity;
import android.view.View;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.ui.medal.UserMedalActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 勋章图标的公共点击监听器：进入我的勋章页面（未登录时进入登录页面）
 */
public class CommonMedalClickListener implements View.OnClickListener {
    private final Activity mActivity;

    public CommonMedalClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick() || ActivityUtils.isDestroy(mActivity)) {
            return;
        }
        UserMedalActivity.start(mActivity);
    }
}
