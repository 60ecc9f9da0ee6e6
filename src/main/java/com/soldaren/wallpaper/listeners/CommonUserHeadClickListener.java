package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.UserData;

import java.util.HashMap;

/**
 * 用户头像的公共点击监听器：进入用户主页，设置了页面名称时统计点击
 */
public class CommonUserHeadClickListener implements IUserHeadClickListener {
    private String mLogPage = null;

    public CommonUserHeadClickListener setLogPage(String logPage) {
        mLogPage = logPage;
        return this;
    }

    @Override
    public void onUserHeadClick(Activity activity, UserData userData) {
        if (userData == null || ActivityUtils.isDestroy(activity)) {
            return;
        }
        RouterManger.userDetail(activity, userData);
        if (mLogPage != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put(UmengEvent.CLICK_USER_HEAD_PARAMS_PAGE, mLogPage);
            StatisticsHelper.onEvent(activity, UmengEvent.CLICK_USER_HEAD, map);
        }
    }
}
