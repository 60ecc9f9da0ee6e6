/*
 * Maps numeric task codes, given as strings, to navigation actions: opening screens and dialogs,
 * switching main-screen tabs, requesting a plugin install, jumping to a QQ group or opening a chat
 * group. Some codes take a JSON params string, which is parsed into a model object; a null parse
 * result skips the action. After the switch, the calling activity is finished when isCloseMain is
 * true and it is not MainActivity. Main-tab codes return early once a MainActivity instance
 * exists, so they skip that step. Codes without a case do no navigation but still reach the
 * closing step.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.HtmlData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.ui.AeTemplateActivity;
import com.soldaren.wallpaper.ui.album.AlbumActivity;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.circles.CirclesActivity;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdActivity;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.coin.goods.VipGoodsActivity;
import com.soldaren.wallpaper.ui.coin.invite.InviteCodeActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantShowDialog;
import com.soldaren.wallpaper.ui.coin.recharge.RechargeActivity;
import com.soldaren.wallpaper.ui.coin.skin.SkinDetailActivity;
import com.soldaren.wallpaper.ui.coin.skin.SkinListActivity;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.level.view.UserSignDialog;
import com.soldaren.wallpaper.ui.main.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.main.VideoHomeFragment;
import com.soldaren.wallpaper.ui.medal.UserMedalActivity;
import com.soldaren.wallpaper.ui.original.OriginActivity;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.ui.search.SearchActivity;
import com.soldaren.wallpaper.ui.setting.SettingsActivity;
import com.soldaren.wallpaper.ui.topic.TopicCollActivity;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.user.UserEditInfoActivity;
import com.soldaren.wallpaper.user.UserFansActivity;
import com.soldaren.wallpaper.user.UserPraiseActivity;
import com.soldaren.wallpaper.video.WPPluginInstall;

public class TaskHelper {

    /**
     * Convenience form for codes that need no params. It passes an empty string, so the
     * parameterized cases 1023 and 1028 skip parsing, and 1030 opens the plain promotions page.
     */
    public static void handleTask(Activity activity, String taskCode, boolean isCloseMain) {
        handleTask(activity, taskCode, "", isCloseMain);
    }

    public static void handleTask(Activity activity, String taskCode, String params, boolean isCloseMain) {
        // Returns before navigating or finishing when ActivityUtils.isDestroy reports true for the
        // activity.
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        switch (taskCode) {
            case "1001":
                // 跳转到编辑用户信息
                UserEditInfoActivity.startForResult(activity, WallpaperLoginUtils.getInstance().getUserData());
                break;
            case "1002":
                // Requests the plugin install only when it is not already installed. With the
                // plugin installed, this code does nothing apart from the closing step.
                if (!WPPluginInstall.getInstance().isPluginInstall()) {
                    WPPluginInstall.getInstance().requestInstall(false);
                }
                break;
            case "1003":
                UploadEntranceActivity.start(activity, null, true);
                break;
            case "1004":
                SettingsActivity.start(activity);
                break;
            case "1005":
                // MainActivity is started first. If its static instance already exists, bottom tab
                // 1 is selected, and the returned fragment, when it is a VideoHomeFragment, is
                // switched to tab 30000. The return skips the closing step so the caller stays
                // open; without an instance the case breaks and the caller may still be finished.
                MainActivity.start(activity, null);
                if (MainActivity.getInstance() != null) {
                    Fragment fragment = MainActivity.getInstance().changeBottom(1);
                    if (fragment instanceof VideoHomeFragment) {
                        ((VideoHomeFragment) fragment).changeTab(30000);
                    }
                    return;
                }
                break;
            case "1006":
                MainActivity.start(activity, null);
                if (MainActivity.getInstance() != null) {
                    // Same pattern as 1005, on bottom tab 4 with CommunityHomeFragment.
                    Fragment fragment = MainActivity.getInstance().changeBottom(4);
                    if (fragment instanceof CommunityHomeFragment) {
                        ((CommunityHomeFragment) fragment).changeTab(40000);
                    }
                    return;
                }
                break;
            case "1007":
                MainActivity.start(activity, null);
                if (MainActivity.getInstance() != null) {
                    // Tab-only variant of the pattern above: bottom tab 5 is selected and no inner
                    // fragment tab is changed.
                    MainActivity.getInstance().changeBottom(5);
                    return;
                }
                break;
            case "1008":
                TopicCollActivity.start(activity);
                break;
            case "1009":
                OriginActivity.start(activity);
                break;
            case "1010":
                SearchActivity.start(activity);
                break;
            case "1011":
                CategoryActivity.start(activity);
                break;
            case "1012":
                AlbumActivity.start(activity);
                break;
            case "1013":
                AeTemplateActivity.start(activity);
                break;
            case "1014":
                MainActivity.start(activity, null);
                if (MainActivity.getInstance() != null) {
                    // As with 1007, only bottom tab 3 is changed, and the early return keeps the
                    // caller open.
                    MainActivity.getInstance().changeBottom(3);
                    return;
                }
                break;
            case "1015":
                // 跳转到用户中心-等级图标页面
                RouterManger.userLevelDetail(activity);
                break;
            case "1017":
                InviteCodeActivity.start(activity);
                break;
            case "1018":
                // 跳转到用户资料主页
                UserDetailActivity.start(activity, WallpaperLoginUtils.getInstance().getUserData());
                break;
            case "1019":
                // 打开签到弹窗
                if (activity instanceof FragmentActivity) {
                    // The sign-in dialog needs a support FragmentManager, so callers that are not
                    // a FragmentActivity get no dialog but still reach the closing step.
                    UserSignDialog.newInstance().show(((FragmentActivity) activity).getSupportFragmentManager());
                }
                break;
            case "1020":
                // 跳转到我的粉丝
                UserFansActivity.start(activity);
                break;
            case "1021":
                // 跳转到我的点赞
                UserPraiseActivity.start(activity);
                break;
            case "1023":
                if (!StringUtils.isEmpty(params)) {
                    // params must hold JSON for a TopicCollData. The topic detail opens with its
                    // id and name, tagged with the task page source; empty params or a null parse
                    // result open nothing.
                    TopicCollData data = GsonUtils.jsonToBean(params, TopicCollData.class);
                    if (data != null) {
                        TopicDetailActivity.start(activity, data.getId(), data.getName(), TopicConstant.PAGE_SRC_TASK);
                    }
                }
                break;
            case "1024":
                // 跳转到积分商城
                CoinShopActivity.start(activity);
                break;
            case "1025":
                // 跳转到积分任务中心
                CoinTaskActivity.start(activity);
                break;
            case "1026":
                UserMedalActivity.start(activity);
                break;
            case "1027":
                // 跳转到充值页面
                RechargeActivity.start(activity);
                break;
            case "1028":
                if (!StringUtils.isEmpty(params)) {
                    // Same parse-then-route pattern for a CirclesData group, routed through
                    // RouterManger.
                    CirclesData data = GsonUtils.jsonToBean(params, CirclesData.class);
                    if (data != null) {
                        RouterManger.circlesGroup(activity, data);
                    }
                }
                break;
            case "1029":
                CirclesActivity.start(activity, false);
                break;
            case "1030":
                if (!StringUtils.isEmpty(params)) {
                    // A parsed promotion opens its detail by id. Empty params or a null parse
                    // result fall back to the plain promotions page, so every path of this case
                    // opens a promotions screen.
                    PromotionsData data = GsonUtils.jsonToBean(params, PromotionsData.class);
                    if (data != null) {
                        PromotionsActivity.start(activity, data.getId(), false);
                    } else {
                        PromotionsActivity.start(activity);
                    }
                } else {
                    PromotionsActivity.start(activity);
                }
                break;
            case "1031":
                VipActivity.start(activity, "");
                break;
            case "1032":
                VipGoodsActivity.start(activity);
                break;
            case "1033":
                if (!StringUtils.isEmpty(params)) {
                    // params is used directly as the QQ group number; empty params fall back to
                    // the fixed group number below.
                    JumpAppUtils.jumpToQQ2(activity, params);
                } else {
                    JumpAppUtils.jumpToQQ2(activity, "100000001"); // 如果没有配置QQ群号，就跳转此QQ群
                }
                break;
            case "1034":
                // data is declared in this case but its scope is the whole switch block, so cases
                // 1035 and 1036 reuse it by assignment alone. Moving or removing this declaration
                // breaks their compilation.
                GoodsData data = GsonUtils.jsonToBean(params, GoodsData.class);
                if (data != null) {
                    // The goods id is converted to an int, with 0 as the default when the
                    // conversion fails.
                    PendantShowDialog.show(activity, ConvertUtils.convertToInt(data.getGoodsId(), 0), false);
                }
                break;
            case "1035":
                data = GsonUtils.jsonToBean(params, GoodsData.class);
                if (data != null) {
                    SkinDetailActivity.start(activity, data);
                }
                break;
            case "1036":
                data = GsonUtils.jsonToBean(params, GoodsData.class);
                if (data != null) {
                    FreeAdDetailActivity.start(activity, data);
                }
                break;
            case "1037":
                PendantActivity.start(activity, true);
                break;
            case "1038":
                SkinListActivity.start(activity, true);
                break;
            case "1039":
                FreeAdActivity.start(activity, 1001);
                break;
            case "1040":
                // Parses the chat group from params and opens it through the ChatHelper singleton;
                // a null result does nothing.
                CirclesData cData = GsonUtils.jsonToBean(params, CirclesData.class);
                if (cData != null) {
                    ChatHelper.getInstance()
                            .chatGroup(activity, cData);
                }
                break;
            case "1042":
                HtmlData htmlData = GsonUtils.jsonToBean(params, HtmlData.class);
                if (htmlData != null) {
                    // Opens the parsed page's url with its title in the in-app web view.
                    WebViewActivity.start(activity, htmlData.getUrl(), htmlData.getTitle(), false);
                }
                break;
        }

        // 关闭当前界面即可
        if (!(activity instanceof MainActivity)) {
            if (isCloseMain) {
                activity.finish();
            }
        }
    }
}
