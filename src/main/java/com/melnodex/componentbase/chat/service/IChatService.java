/*
 * Contract for the chat backend reached through ChatComponent.service(). It covers session login
 * and logout, unread tracking, the conversation list fragment, one-to-one and group chat, member
 * moderation, offline push handling, and activity start and stop hooks.
 */
package com.melnodex.componentbase.chat.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface IChatService {

    void init();

    void setOfflinePushConfig(long notifyid,String version);

    void setUnreadMessageWatcher(IUnreadMessageWatcher watcher);

    Fragment getConversationFragment();

    void logout();

    boolean isLogin();

    /**
     * The outcome of login comes back through ILoginCallBack; isLogin reports the current state
     * afterwards.
     */
    void login(String uid, String sign, ILoginCallBack loginCallBack);

    void openBlackManager(Context context);

    void setUserPic(String img);

    void chatGroup(int isAdmin, String groupid,String groupName);

    void chatC2C(String friendId, String friendName);

    void getUserInfo(String receiverId);

    void muteMember(String gid, String uid, long duration);

    void blackHandle(String uid, boolean isNeedBack);

    void reInviteJoinGroup(Activity activity, String gid, int uid, int type, String uName);

    /**
     * Returns an untyped Object, so its contents depend on the implementation; redirect below also
     * takes an Object.
     */
    Object parseOfflineMessage(Intent intent);

    void setGroupMemberRole(String groupId,String uid,int role);

    boolean redirect(Object object);

    void onAppActivityStarted(Activity activity);

    void onAppActivityStopped(Activity activity);
}
