/*
 * Fallback IChatConfig whose methods do nothing: void methods have empty bodies, methods returning
 * a Call or another object return null, and the boolean and String getters return fixed values.
 * Because the class is public and not final, a host app can extend it and override only the hooks
 * it needs.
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

public class DefaultChatConfig implements IChatConfig {

    /**
     * Reports no logged-in user for any context.
     */
    @Override
    public boolean checkLogin(Context context) {
        return false;
    }

    /**
     * Opening the main screen does nothing, as do the navigation, sharing and reporting methods
     * below.
     */
    @Override
    public void startMainActivity(Activity activity) {
    }

    @Override
    public void clickAction(Activity activity, String linkUrl, String title) {

    }

    @Override
    public void setGroupBg(Context context, String gid) {

    }

    /**
     * Returns null rather than a Call, so a caller that runs the result without a null check gets
     * a NullPointerException; every other Call-returning method here does the same.
     */
    @Override
    public Call<UserData> getUserInfo(int type, String userid) {
        return null;
    }

    /**
     * The only method here that returns true, so chat notifications stay on unless a subclass
     * overrides this.
     */
    @Override
    public boolean isChatNotify() {
        return true;
    }

    @Override
    public void shareCircles(Activity activity, CirclesData circles) {

    }

    @Override
    public Call<String> openCircles(String id) {
        return null;
    }

    /**
     * A null view config means no circle page views are supplied.
     */
    @Override
    public IChatCirclesViewConfig getCirclesViewImpl(Context context, CirclesData data) {
        return null;
    }

    @Override
    public CirclesBgData getCirclesBgData(String id) {
        return null;
    }

    /**
     * Neither success nor error is called on the listener, so code that waits for one of them gets
     * no answer.
     */
    @Override
    public void getCirclesInfo(int cid, String extra, ICirclesInfoListener listener) {

    }

    @Override
    public void logSendIm(int num) {

    }

    @Override
    public Call<Void> groupMsgRecall(String groupId, JSONArray ids) {
        return null;
    }

    @Override
    public Call<String> getChatGroupMsg(String groupId, long time, String msgId) {
        return null;
    }

    @Override
    public Call<Void> setChatGroupManager(int userid, String groupid) {
        return null;
    }

    @Override
    public void cancelCirclesFollow(int circlesId) {

    }

    @Override
    public void openVipPage(Activity activity) {

    }

    @Override
    public void openLevelPage(Activity activity, int level) {

    }

    /**
     * Null offline message text; the other push-related getters below also return null.
     */
    @Override
    public String getViVoOfflineMessage() {
        return null;
    }

    @Override
    public String getMIOfflineMessage(Bundle bundle) {
        return null;
    }

    @Override
    public String getHeadPlaceHolderUrl() {
        return null;
    }

    @Override
    public String getLevelPlaceHolderUrl() {
        return null;
    }

    @Override
    public void chatC2C(Activity context, int type, String receiveid, String name) {

    }

    @Override
    public Call<byte[]> getGroupKickedList(String id) {
        return null;
    }

    @Override
    public Call<Void> allChatGroupMute(int action) {
        return null;
    }

    @Override
    public Call<String> getGroupMuteList(String id) {
        return null;
    }

    @Override
    public Call<String> muteCirclesMember(String id, List<Integer> uidList, long duration) {
        return null;
    }

    @Override
    public Call<String> removeGroupMember(String groupId, List<Integer> uidList) {
        return null;
    }

    /**
     * The admin and owner checks both return false for any group id, so no group management rights
     * are reported.
     */
    @Override
    public boolean isGroupAdmin(String sendgid) {
        return false;
    }

    @Override
    public boolean isGroupOwner(String sendgid) {
        return false;
    }

    @Override
    public void inviteJoinGroup(String groupId, int inviteId, String inviteName, int inviteCode) {

    }

    @Override
    public Call<String> inviteJoinGroupDetail(int code) {
        return null;
    }

    @Override
    public Call<String> replyInviteJoinGroup(int code, boolean isAgree) {
        return null;
    }

    @Override
    public Call<String> applyJoinGroup(String gid, String reason) {
        return null;
    }

    /**
     * The IChatCheckListener is never called, here or in checkTIMLogin below.
     */
    @Override
    public void checkJoinGroup(String gid, IChatCheckListener listener) {

    }

    @Override
    public Call<String> updateGroupName(String id, String title) {
        return null;
    }

    @Override
    public Call<String> updateGroupNeedApply(String id, boolean isapply) {
        return null;
    }

    @Override
    public Call<String> updateGroupOpen(String id, boolean isopen) {
        return null;
    }

    @Override
    public Call<Void> vipIncreaseGroupMember(String groupId) {
        return null;
    }

    @Override
    public Call<Void> cancelChatGroupManager(int userid, String groupid) {
        return null;
    }

    @Override
    public void clickShareGroup(Activity activity, CirclesData data) {

    }

    @Override
    public String getOPPOChannelId() {
        return null;
    }

    @Override
    public void checkTIMLogin(IChatCheckListener listener) {

    }

    @Override
    public void logGroupIm(String msg) {

    }

    @Override
    public void openCirclesUpdatePage(int cid) {

    }

    /**
     * Returns an empty string, unlike every other String getter here, which returns null.
     */
    @Override
    public String getCirclesRegu() {
        return "";
    }

    @Override
    public void userIconClick(Activity activity, int uid) {

    }

    @Override
    public void clickShareGoods(Activity activity, GoodsData goodsData) {

    }

    @Override
    public void clickShareMedia(Activity activity, MediaData mediaData) {

    }

    @Override
    public void clickSharePost(Activity activity, PostData postData) {

    }

    @Override
    public void reportChat(Activity activity, int type) {

    }

    @Override
    public void reportChatUser(Activity activity, String receiveId, boolean isGroup) {

    }

    @Override
    public void applyGroupManager(Activity activity, String sendGid, boolean isMember) {

    }

    @Override
    public void selectMedia(Activity activity) {

    }

    /**
     * Ignores the request code, result code and Intent, and never reports to the listener.
     */
    @Override
    public void onSelectMedia(int reqType, int resultCode, Intent data, ISelectMediaListener listener) {

    }

    @Override
    public void setWallpaper(Activity activity, MediaData mediaData) {

    }

    /**
     * Neither setWallpaper overload changes anything.
     */
    @Override
    public void setWallpaper(Activity activity, String filePath, String fileName, boolean isVideo) {

    }

    /**
     * Returns a null save path for both images and videos; sysMediaScanFile below also does
     * nothing.
     */
    @Override
    public String getSavePath(String name, boolean isVideo) {
        return null;
    }

    @Override
    public void sysMediaScanFile(String path, boolean isVideo) {

    }
}
