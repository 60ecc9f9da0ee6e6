/*
 * Empty IChatService that ChatComponent.service() returns when no real service has been set, so
 * calls made through service() never meet a null service. Every method either does nothing or
 * returns null or false.
 */
package com.melnodex.componentbase.chat.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class EmptyChatService implements IChatService {

    @Override
    public void init() {
    }

    @Override
    public void setOfflinePushConfig(long appId, String pushToken) {

    }

    @Override
    public void setUnreadMessageWatcher(IUnreadMessageWatcher watcher) {

    }

    /**
     * Returns no conversation fragment, so callers must handle null.
     */
    @Override
    public Fragment getConversationFragment() {
        return null;
    }

    @Override
    public void logout() {

    }

    /**
     * Always reports logged out, even after login has been called.
     */
    @Override
    public boolean isLogin() {
        return false;
    }

    /**
     * The callback is never invoked, so a caller waiting for login success or failure gets no
     * answer.
     */
    @Override
    public void login(String uid, String sign, ILoginCallBack loginCallBack) {

    }

    @Override
    public void openBlackManager(Context context) {

    }

    @Override
    public void setUserPic(String img) {

    }

    @Override
    public void chatGroup(int userid, String groupid,String groupName) {

    }

    @Override
    public void chatC2C(String friendId, String friendName) {

    }

    @Override
    public void getUserInfo(String receiverId) {

    }

    @Override
    public void muteMember(String gid, String uid, long duration) {

    }

    @Override
    public void blackHandle(String uid, boolean isNeedBack) {

    }

    @Override
    public void reInviteJoinGroup(Activity activity, String gid, int uid, int type, String uName) {

    }

    @Override
    public Object parseOfflineMessage(Intent intent) {
        return null;
    }

    @Override
    public void setGroupMemberRole(String group, String userId, int role) {

    }

    /**
     * Always false, and parseOfflineMessage above always returns null.
     */
    @Override
    public boolean redirect(Object object) {
        return false;
    }

    @Override
    public void onAppActivityStarted(Activity paramActivity) {

    }
    @Override
    public void onAppActivityStopped(Activity paramActivity) {

    }
}
