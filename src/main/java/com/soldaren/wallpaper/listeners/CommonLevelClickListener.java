package com.soldaren.wallpaper.listeners;

import android.app.Activity;
import android.view.View;

import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 用户等级图标的公共点击监听器
 */
public class CommonLevelClickListener implements View.OnClickListener {
    private final Activity mActivity;
    private final int mSuid;

    /**
     * @param suid 等级图标所属用户的id
     */
    public CommonLevelClickListener(Activity activity, int suid) {
        mActivity = activity;
        mSuid = suid;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        RouterManger.userLevel(mActivity, mSuid);
    }
}
