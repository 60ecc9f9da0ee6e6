package com.soldaren.wallpaper.utils.push;

import android.content.Context;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送的别名和标签：别名为登录用户的id，标签对应推送主题（如免打扰 no_disturb）。
 * 只有小米推送（DDPushManager 只在小米设备上注册）支持别名和主题，其他设备上不做操作。
 */
public class PushHelper {
    private static final String TAG = "PushHelper";
    public static final String TAG_NO_DISTURB = "no_disturb";

    /**
     * 最近一次上传给IM的厂商推送token
     */
    public static String mDeviceToken = null;

    private static Context getContext() {
        return BaseApplication.getContext();
    }

    private static boolean isAliasSupported() {
        return getContext() != null && DeviceUtils.isXiaomi();
    }

    /**
     * 登录后以用户id作为推送别名
     */
    public static void setPushAlias() {
        int userId = WallpaperLoginUtils.getInstance().getUserId();
        if (userId <= 0 || !isAliasSupported()) {
            return;
        }
        DDLog.d(TAG, "setPushAlias: " + userId);
        MiPushClient.setAlias(getContext(), String.valueOf(userId), null);
    }

    /**
     * 退出登录前删除推送别名
     */
    public static void deleteAlias() {
        int userId = WallpaperLoginUtils.getInstance().getUserId();
        if (userId <= 0 || !isAliasSupported()) {
            return;
        }
        DDLog.d(TAG, "deleteAlias: " + userId);
        MiPushClient.unsetAlias(getContext(), String.valueOf(userId), null);
    }

    public static void addTags(String tag) {
        if (tag == null || !isAliasSupported()) {
            return;
        }
        DDLog.d(TAG, "addTags: " + tag);
        MiPushClient.subscribe(getContext(), tag, null);
    }

    public static void deleteTags(String tag) {
        if (tag == null || !isAliasSupported()) {
            return;
        }
        DDLog.d(TAG, "deleteTags: " + tag);
        MiPushClient.unsubscribe(getContext(), tag, null);
    }

    /**
     * 按本地保存的免打扰开关更新免打扰标签
     */
    public static void updateNoDisturbTag() {
        if (AppDepend.Ins.provideDataManager().getNoDisturbMessageSwitch()) {
            addTags(TAG_NO_DISTURB);
        } else {
            deleteTags(TAG_NO_DISTURB);
        }
    }

    /**
     * 把厂商推送token上传给IM，用于离线推送
     */
    public static void setPushTokenToTIM() {
        mDeviceToken = ThirdPushTokenMgr.getInstance().getThirdPushToken();
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }
}
