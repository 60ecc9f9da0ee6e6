package com.soldaren.wallpaper.ui.share;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近分享/私信过的用户，按当前登录用户分别保存在本地，最新的在最前，按 suid 去重。
 */
public class RecentUserHelper {
    private static final String KEY_RECENT_USER = "key_recent_share_user_";
    private static final int MAX_RECENT_COUNT = 10;

    private static String getKey() {
        return KEY_RECENT_USER + WallpaperLoginUtils.getInstance().getUserId();
    }

    /**
     * Never null; empty when nothing was kept for the current user.
     */
    public static synchronized List<UserData> getRecentUserList() {
        String json = SPUtils.loadPrefString(BaseApplication.getContext(), getKey(), "");
        List<UserData> users = StringUtils.isEmpty(json) ? null : GsonUtils.jsonToList(json, UserData.class);
        return users == null ? new ArrayList<>() : users;
    }

    /**
     * Moves the user to the front; the oldest falls out past the limit.
     */
    public static synchronized void addRecentUser(UserData userData) {
        if (userData == null || userData.getSuid() <= 0) {
            return;
        }
        List<UserData> users = getRecentUserList();
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i) == null || users.get(i).getSuid() == userData.getSuid()) {
                users.remove(i);
            }
        }
        users.add(0, userData);
        while (users.size() > MAX_RECENT_COUNT) {
            users.remove(users.size() - 1);
        }
        SPUtils.savePrefString(BaseApplication.getContext(), getKey(), GsonUtils.toJsonString(users));
    }
}
