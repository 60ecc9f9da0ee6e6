package com.soldaren.wallpaper.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.category.CategoryDetailActivity;
import com.soldaren.wallpaper.ui.level.UserLevelActivity;
import com.soldaren.wallpaper.ui.medal.UserMedalActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 页面跳转的统一入口，各方法打开对应的界面并带上该界面读取的参数
 */
public class RouterManger {

    private RouterManger() {
    }

    /**
     * 登录页面
     */
    public static void login(Context context) {
        if (context == null) {
            return;
        }
        Activity activity = ActivityUtils.getActivityByContext(context);
        if (activity != null) {
            UserLoginActivity.start(activity);
        } else {
            Intent intent = new Intent(context, UserLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 分类页面
     */
    public static void category(Context context) {
        if (context == null) {
            return;
        }
        CategoryActivity.start(context);
    }

    /**
     * 分类详情页面
     *
     * @param classId   分类id
     * @param className 分类名称
     * @param labelId   选中的标签id
     */
    public static void categoryDetail(Context context, int classId, String className, int labelId) {
        if (context == null) {
            return;
        }
        CategoryDetailActivity.start(context, classId, className, labelId);
    }

    /**
     * 用户主页
     */
    public static void userDetail(Context context, UserData userData) {
        if (context == null || userData == null) {
            return;
        }
        UserDetailActivity.start(context, userData);
    }

    /**
     * 我的等级页面（未登录时进入登录页面）
     */
    public static void userLevelDetail(Activity activity) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        UserLevelActivity.start(activity);
    }

    /**
     * 用户的等级：自己的等级进入我的等级页面，他人的等级进入等级说明页面
     *
     * @param suid 用户id
     */
    public static void userLevel(Activity activity, int suid) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        if (WallpaperLoginUtils.getInstance().isCurrentUser(suid)) {
            userLevelDetail(activity);
        } else {
            userLevelWeb(activity, true);
        }
    }

    /**
     * 等级说明页面
     *
     * @param showMyLevel 是否在标题栏右侧显示"我的等级"入口
     */
    public static void userLevelWeb(Activity activity, boolean showMyLevel) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        WebViewActivity.start(activity, Constant.LEVEL_DETAIL_URL + WallpaperLoginUtils.getInstance().getUserId(), "等级说明", false,
                showMyLevel ? "我的等级" : "");
    }

    /**
     * 我的勋章页面
     *
     * @param showGotDialog 是否弹出新获得勋章的对话框
     */
    public static void userMedal(Activity activity, boolean showGotDialog) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        UserMedalActivity.start(activity, showGotDialog);
    }

    /**
     * 进入圈子群聊：需要登录，检查未被踢出群聊并登录IM后打开群聊
     */
    public static void circlesGroup(final Activity activity, final CirclesData circlesData) {
        if (circlesData == null || ActivityUtils.isDestroy(activity)) {
            return;
        }
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            login(activity);
            return;
        }
        ChatHelper.getInstance().checkJoinGroup(circlesData.getGroupId(), new IChatCheckListener() {
            @Override
            public void work() {
                ChatHelper.getInstance().chatGroup(activity, circlesData);
            }

            @Override
            public void error(String msg) {
                if (!ActivityUtils.isDestroy(activity)) {
                    ToastUtils.showShort(msg);
                }
            }
        });
    }
}
