/*
 * Contract through which the chat module asks the host app for login state, navigation, sharing,
 * media selection and group administration. Server requests come back as Call objects for the
 * caller to run. Lookups such as getCirclesInfo and checkJoinGroup answer through listener
 * callbacks instead of return values. DefaultChatConfig implements every method with empty or
 * fixed results.
 */
package com.melnodex.componentbase.chat.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldaren.common.net.Call;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.circles.CirclesBgData;
import com.soldaren.wallpaper.model.coin.GoodsData;

import java.util.List;

import org.json.JSONArray;

public interface IChatConfig {

    /***************************************跳转主模块***************************************************/
    /**
     * 检查用户是否登录
     */
    boolean checkLogin(Context activity);

    /**
     * 跳转到主Activity
     */
    void startMainActivity(Activity activity);

    /***************************************跳转交友***************************************************/
    /**
     * 跳转打开聊天对话框
     *
     * @param friendAccount 好友id
     * @param friendName    昵称
     */
    void chatC2C(Activity context, int isAdmin, String friendAccount, String friendName);

    /**
     * 显示私聊举报
     */
    void reportChat(Activity context, int reportUID);

    /**
     * 显示私聊帖子举报
     */
    void reportChatUser(Activity context, String receiveId, boolean isAdmin);

    /**
     * Handles a tap on a link inside chat, given the link URL and its title.
     */
    void clickAction(Activity activity, String linkUrl, String title);

    /**
     * Returns a Call that yields UserData, not the data itself.
     */
    Call<UserData> getUserInfo(final int isGroup, String groupid);

    /**
     * Whether chat notifications should be shown; DefaultChatConfig answers true.
     */
    boolean isChatNotify();

    /****************************************圈子*************************************************/

    void shareCircles(Activity activity, CirclesData data);

    /**
     * Returns a Call whose String body is the raw response for the given group.
     */
    Call<String> openCircles(String groupId);

    /**
     * 返回圈子封面数据
     */
    CirclesBgData getCirclesBgData(String groupId);

    /**
     * Asynchronous lookup: the result arrives through ICirclesInfoListener.success or error, not
     * through a return value.
     */
    void getCirclesInfo(int cid, String extra, ICirclesInfoListener listener);

    /****************************************其他*************************************************/

    void logSendIm(int Num);

    /**
     * Takes a free-form message string, while logSendIm above takes a number.
     */
    void logGroupIm(String msg);

    /**
     * 圈主删除群消息
     */
    Call<Void> groupMsgRecall(String groupId, JSONArray array);

    /**
     * 获取私信
     */
    Call<String> getChatGroupMsg(String groupId, long firsttime, String msgid);

    /**
     * Grants the manager role to a user in a group; cancelChatGroupManager below takes the same
     * arguments to revoke it.
     */
    Call<Void> setChatGroupManager(int uid, String gid);

    Call<Void> cancelChatGroupManager(int uid, String gid);

    /**
     * 取消关注圈子
     */
    void cancelCirclesFollow(int circlesId);

    /**
     * 打开vip开通页面
     */
    void openVipPage(Activity activity);

    /**
     * 打开用户等级页面
     *
     * @param level 0:打开自己的等级页面 其他打开指定等级页面
     */
    void openLevelPage(Activity activity, int level);

    /**
     * Offline push hooks that return message text; the second one reads it from a push Bundle.
     */
    String getViVoOfflineMessage();

    String getMIOfflineMessage(Bundle bundle);

    /**
     * URLs of placeholder images for avatars and level badges.
     */
    String getHeadPlaceHolderUrl();

    String getLevelPlaceHolderUrl();

    /**
     * 获取被踢列表
     */
    Call<byte[]> getGroupKickedList(String groupId);

    /**
     * 设置整个群禁言
     * action 1 为全禁，0为全开
     */
    Call<Void> allChatGroupMute(int action);

    /**
     * 禁言列表
     */
    Call<String> getGroupMuteList(String gid);

    /**
     * 禁言圈子成员
     */
    Call<String> muteCirclesMember(String gid, List<Integer> uidlist, long action);

    /**
     * 移出群聊【包含踢人与取消禁言这个功能】
     */
    Call<String> removeGroupMember(String groupId, List<Integer> uidList);

    /**
     * groupId是否是自己管理的群
     */
    boolean isGroupAdmin(String groupId);

    /**
     * groupId是否是自己的群
     */
    boolean isGroupOwner(String groupId);

    /**
     * 邀请用户加入群聊
     * type 1:邀请好友进群，2:vip群主批量拉人
     */
    void inviteJoinGroup(String groupId, int type, String name, int source);

    /**
     * 获取加群邀请码
     */
    Call<String> inviteJoinGroupDetail(int id);

    /**
     * 发送加群请求
     */
    Call<String> replyInviteJoinGroup(int id, boolean isagree);

    /**
     * 发送申请加群申请
     */
    Call<String> applyJoinGroup(String gid, String reason);

    /**
     * 检查是否具有加群的权限
     */
    void checkJoinGroup(String gid, IChatCheckListener l);

    /**
     * 修改群名称
     */
    Call<String> updateGroupName(String gid, String name);

    /**
     * 修改是否申请入群优先
     */
    Call<String> updateGroupNeedApply(String gid, boolean isNeedApply);

    /**
     * 修改私密群与公开群(1公开，0私密)
     */
    Call<String> updateGroupOpen(String gid, boolean isOpen);

    /**
     * 群聊增长成员（VIP功能）
     */
    Call<Void> vipIncreaseGroupMember(String gid);

    /**
     * 分享群聊
     */
    void clickShareGroup(Activity context, CirclesData circlesData);

    String getOPPOChannelId();

    /**
     * 腾讯系统登陆完成后，收到不处理要自己登出
     * 适用于先登了IM，后登陆到项目uid
     */
    void checkTIMLogin(IChatCheckListener listener);

    /**
     * 跳转赛季更新页面
     */
    void openCirclesUpdatePage(int circlesId);

    /**
     * 获取动态与故事规则
     */
    String getCirclesRegu();

    /**
     * 圈子主页
     */
    IChatCirclesViewConfig getCirclesViewImpl(Context context, CirclesData data);

    /**
     * 点击用户头像跳转个人主页
     */
    void userIconClick(Activity context, int uid);

    /**
     * 点击分享商品
     */
    void clickShareGoods(Activity activity, GoodsData goodsData);

    /**
     * 点击分享动态
     */
    void clickShareMedia(Activity activity, MediaData mediaData);

    /**
     * 点击分享帖子
     */
    void clickSharePost(Activity activity, PostData postData);

    /**
     * 审核群聊
     */
    void applyGroupManager(Activity activity, String groupId, boolean isMember);

    /***********************************选择图片******************************************/
    void selectMedia(Activity activity);

    /**
     * Its first three arguments match those of Activity.onActivityResult, and the picked media is
     * reported through the listener; selectMedia above starts the pick.
     */
    void onSelectMedia(int reqType, int resultCode, Intent data, ISelectMediaListener listener);

    /**
     * Overloaded: one form takes a MediaData model, the other takes raw strings plus a boolean
     * flag.
     */
    void setWallpaper(Activity activity, MediaData mediaData);

    void setWallpaper(Activity activity, String url, String fromPage, boolean fullscreen);

    /**
     * The boolean tells video from image files, both here and in sysMediaScanFile.
     */
    String getSavePath(String fileName,boolean isVideo);

    void sysMediaScanFile(String path,boolean isVideo);

    /**
     * Sets a chat group background from a URL string.
     */
    void setGroupBg(Context context, String sysBgUrl);
}
