/*
 * Stand-in for the Tencent IM SDK entry point com.tencent.imsdk.v2.V2TIMManager (imsdk 5.1.62 is
 * served, but the served manager runs native code that does not load on the JVM and talks to a
 * service that cannot be reached). This one has the same name and the called members, and answers
 * from the in-memory IM service on this machine (com.tencent.imsdk.v2.V2TIMLocalService), so a
 * caller only changes its import. The SDK's data and callback types are used as they are.
 */
package com.tencent.imsdk.local;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMLocalService;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = com.tencent.imsdk.v2.V2TIMManager.V2TIM_STATUS_LOGINED;
    public static final int V2TIM_STATUS_LOGINING = com.tencent.imsdk.v2.V2TIMManager.V2TIM_STATUS_LOGINING;
    public static final int V2TIM_STATUS_LOGOUT = com.tencent.imsdk.v2.V2TIMManager.V2TIM_STATUS_LOGOUT;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final MessageManager MESSAGE_MANAGER = new MessageManager();
    private static final GroupManager GROUP_MANAGER = new GroupManager();
    private static final ConversationManager CONVERSATION_MANAGER = new ConversationManager();
    private static final FriendshipManager FRIENDSHIP_MANAGER = new FriendshipManager();
    private static final OfflinePushManager OFFLINE_PUSH_MANAGER = new OfflinePushManager();

    private static V2TIMLocalService service() {
        return V2TIMLocalService.get();
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static MessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static GroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static ConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static FriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    public static OfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH_MANAGER;
    }

    /** The local service is up at once, so the listener hears of a connection right away. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        boolean ok = service().initSDK();
        if (ok && listener != null) {
            listener.onConnectSuccess();
        }
        return ok;
    }

    public void unInitSDK() {
        service().unInitSDK();
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        service().login(userID, userSig, callback);
    }

    public void logout(V2TIMCallback callback) {
        service().logout(callback);
    }

    public String getLoginUser() {
        return service().getLoginUser();
    }

    public int getLoginStatus() {
        return service().getLoginStatus();
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        service().joinGroup(groupID, callback);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        service().getUsersInfo(userIDList, callback);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        service().setSelfInfo(info, callback);
    }

    public static class MessageManager {
        public V2TIMMessage createTextMessage(String text) {
            return service().createTextMessage(text);
        }

        /** priority, onlineUserOnly and the offline push info have no effect here. */
        public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                                  boolean onlineUserOnly, Object offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
            return service().sendMessage(message, receiver, groupID, callback);
        }

        public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                             V2TIMValueCallback<List<V2TIMMessage>> callback) {
            service().getHistoryMessageList(userID, null, count, lastMsg, callback);
        }

        public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                               V2TIMValueCallback<List<V2TIMMessage>> callback) {
            service().getHistoryMessageList(null, groupID, count, lastMsg, callback);
        }

        public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
            service().markMessageAsRead(userID, null, callback);
        }

        public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
            service().markMessageAsRead(null, groupID, callback);
        }
    }

    public static class GroupManager {
        public void getGroupMembersInfo(String groupID, List<String> memberList,
                                        V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
            service().getGroupMembersInfo(groupID, memberList, callback);
        }

        public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                       V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
            service().getGroupMemberList(groupID, filter, nextSeq, callback);
        }

        public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
            service().muteGroupMember(groupID, userID, seconds, callback);
        }

        public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMCallback callback) {
            service().kickGroupMember(groupID, memberList, callback);
        }

        public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
            service().setGroupMemberRole(groupID, userID, role, callback);
        }
    }

    public static class ConversationManager {
        public void setConversationListener(V2TIMConversationListener listener) {
            service().setConversationListener(listener);
        }

        /** All conversations at once, most recent first. */
        public void getConversationList(V2TIMValueCallback<List<V2TIMConversation>> callback) {
            service().getConversationList(callback);
        }

        public void deleteConversation(String conversationID, V2TIMCallback callback) {
            service().deleteConversation(conversationID, callback);
        }
    }

    public static class FriendshipManager {
        public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
            service().getBlackList(callback);
        }

        public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
            service().addToBlackList(userIDList, callback);
        }

        public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
            service().deleteFromBlackList(userIDList, callback);
        }
    }

    public static class OfflinePushManager {
        public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
            service().setOfflinePushConfig(config, callback);
        }

        public void doForeground(V2TIMCallback callback) {
            service().doForeground(callback);
        }

        public void doBackground(int unreadCount, V2TIMCallback callback) {
            service().doBackground(unreadCount, callback);
        }
    }
}
