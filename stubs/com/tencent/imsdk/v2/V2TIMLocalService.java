/*
 * Stand-in for the Tencent IM service behind imsdk 5.1.62. The SDK is served, but its calls run
 * native code (libImSDK) that does not load on the JVM and talk to a service that cannot be reached
 * from here. This keeps what that service keeps, in memory in this process: who is logged in, user
 * profiles and black lists, groups with their members (role, mute), and the messages of each
 * one-to-one and group conversation with the unread count of every reader. Calls answer at once on
 * the caller's thread. Only one account is logged in at a time, so nothing arrives from others
 * while it is: what others sent shows as unread when their peer logs in. Nicknames and avatars of
 * accounts and groups come from the app's server stand-in (setDirectory), as the service has them
 * from that server. The app reaches it through com.tencent.imsdk.local.V2TIMManager; it sits in
 * the SDK's package so it can hand back the SDK's own types.
 */
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import com.tencent.imsdk.BaseConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class V2TIMLocalService {

    private static final V2TIMLocalService INSTANCE = new V2TIMLocalService();

    public static V2TIMLocalService get() {
        return INSTANCE;
    }

    private boolean initialized;
    private String loginUser;
    private int loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    private long msgCounter;

    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    /** One-to-one messages by the pair of user IDs (see pairKey). */
    private final Map<String, List<LocalMessage>> c2cMessages = new HashMap<>();
    /** Each user's conversations by conversation ID ("c2c_" + peer, "group_" + group ID). */
    private final Map<String, Map<String, Entry>> conversations = new HashMap<>();
    private V2TIMConversationListener conversationListener;
    /**
     * The profiles the app's own server keeps (im.php's CheckUser / EditUserInfo for each account,
     * its chat groups): {nickname, face URL} by user or group ID, or null. Set by that server's
     * stand-in when it points the app at itself; what setSelfInfo set comes first.
     */
    private Function<String, String[]> directory;

    private static class Profile {
        String nickName;
        String faceUrl;
        final Set<String> blackList = new LinkedHashSet<>();
    }

    private static class Group {
        final String id;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<LocalMessage> messages = new ArrayList<>();
        long nextSeq = 1;

        Group(String id) {
            this.id = id;
        }
    }

    private static class Entry {
        final String conversationID;
        final int type;
        final String peer;
        int unread;
        LocalMessage last;

        Entry(String conversationID, int type, String peer) {
            this.conversationID = conversationID;
            this.type = type;
            this.peer = peer;
        }
    }

    // ------------------------------------------------------------------ the SDK's data types

    /** A text message kept here: what it says, who sent it and to whom. */
    public static class LocalMessage extends V2TIMMessage {
        private final String msgID;
        private final long timestamp;
        private final V2TIMTextElem textElem;
        private String sender;
        private String receiver;
        private String groupID;
        private String nickName;
        private String faceUrl;
        private int status = V2TIM_MSG_STATUS_SENDING;
        private long seq;

        LocalMessage(String msgID, long timestamp, V2TIMTextElem textElem) {
            this.msgID = msgID;
            this.timestamp = timestamp;
            this.textElem = textElem;
        }

        @Override
        public String getMsgID() {
            return msgID;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String getSender() {
            return sender;
        }

        @Override
        public String getNickName() {
            return nickName;
        }

        @Override
        public String getFaceUrl() {
            return faceUrl;
        }

        @Override
        public String getGroupID() {
            return groupID;
        }

        /** The other side of a one-to-one message, seen from the logged-in user; null in groups. */
        @Override
        public String getUserID() {
            if (groupID != null) {
                return null;
            }
            return isSelf() ? receiver : sender;
        }

        @Override
        public int getStatus() {
            return status;
        }

        @Override
        public int getElemType() {
            return V2TIM_ELEM_TYPE_TEXT;
        }

        @Override
        public V2TIMTextElem getTextElem() {
            return textElem;
        }

        @Override
        public V2TIMCustomElem getCustomElem() {
            return null;
        }

        @Override
        public V2TIMImageElem getImageElem() {
            return null;
        }

        @Override
        public V2TIMVideoElem getVideoElem() {
            return null;
        }

        @Override
        public boolean isSelf() {
            return sender != null && sender.equals(INSTANCE.loginUser);
        }

        @Override
        public long getSeq() {
            return seq;
        }
    }

    private static class Member extends V2TIMGroupMemberFullInfo {
        final String userID;
        int role = V2TIM_GROUP_MEMBER_ROLE_MEMBER;
        long muteUntil;
        final long joinTime;

        Member(String userID, long joinTime) {
            this.userID = userID;
            this.joinTime = joinTime;
        }

        @Override
        public String getUserID() {
            return userID;
        }

        @Override
        public String getNickName() {
            return INSTANCE.profileOf(userID, 0);
        }

        @Override
        public String getFaceUrl() {
            return INSTANCE.profileOf(userID, 1);
        }

        @Override
        public String getNameCard() {
            return null;
        }

        @Override
        public String getFriendRemark() {
            return null;
        }

        @Override
        public int getRole() {
            return role;
        }

        @Override
        public long getMuteUntil() {
            return muteUntil;
        }

        @Override
        public long getJoinTime() {
            return joinTime;
        }
    }

    private static class UserInfo extends V2TIMUserFullInfo {
        private final String userID;

        UserInfo(String userID) {
            this.userID = userID;
        }

        @Override
        public String getUserID() {
            return userID;
        }

        @Override
        public String getNickName() {
            return INSTANCE.profileOf(userID, 0);
        }

        @Override
        public String getFaceUrl() {
            return INSTANCE.profileOf(userID, 1);
        }
    }

    private static class FriendInfo extends V2TIMFriendInfo {
        private final String userID;

        FriendInfo(String userID) {
            this.userID = userID;
        }

        @Override
        public String getUserID() {
            return userID;
        }

        @Override
        public V2TIMUserFullInfo getUserProfile() {
            return new UserInfo(userID);
        }
    }

    private static class FriendResult extends V2TIMFriendOperationResult {
        private final String userID;
        private final int code;
        private final String info;

        FriendResult(String userID, int code, String info) {
            this.userID = userID;
            this.code = code;
            this.info = info;
        }

        @Override
        public String getUserID() {
            return userID;
        }

        @Override
        public int getResultCode() {
            return code;
        }

        @Override
        public String getResultInfo() {
            return info;
        }
    }

    private class Conversation extends V2TIMConversation {
        private final Entry entry;

        Conversation(Entry entry) {
            this.entry = entry;
        }

        @Override
        public String getConversationID() {
            return entry.conversationID;
        }

        @Override
        public int getType() {
            return entry.type;
        }

        @Override
        public String getUserID() {
            return entry.type == V2TIM_C2C ? entry.peer : null;
        }

        @Override
        public String getGroupID() {
            return entry.type == V2TIM_GROUP ? entry.peer : null;
        }

        @Override
        public String getShowName() {
            String name = profileOf(entry.peer, 0);
            return TextUtils.isEmpty(name) ? entry.peer : name;
        }

        @Override
        public String getFaceUrl() {
            return profileOf(entry.peer, 1);
        }

        @Override
        public int getUnreadCount() {
            return entry.unread;
        }

        @Override
        public V2TIMMessage getLastMessage() {
            return entry.last;
        }
    }

    // ------------------------------------------------------------------ SDK and account

    public synchronized boolean initSDK() {
        initialized = true;
        return true;
    }

    public synchronized void unInitSDK() {
        initialized = false;
        loginUser = null;
        loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    }

    /**
     * Any non-empty user ID with a non-empty signature logs in (the app's server issues the
     * signature; there is no key here to check it against).
     */
    public synchronized void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            error(callback, BaseConstants.ERR_SDK_NOT_INITIALIZED, "sdk not init");
            return;
        }
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        loginUser = userID;
        loginStatus = V2TIMManager.V2TIM_STATUS_LOGINED;
        profile(userID);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void logout(V2TIMCallback callback) {
        loginUser = null;
        loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized int getLoginStatus() {
        return loginStatus;
    }

    public synchronized void getUsersInfo(List<String> userIDs, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (userIDs == null || userIDs.isEmpty()) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "userIDList is empty");
            return;
        }
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : userIDs) {
            if (!TextUtils.isEmpty(id)) {
                list.add(new UserInfo(id));
            }
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /** Keeps the nickname and avatar the app sets on its own profile. */
    public synchronized void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (info == null) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "info is null");
            return;
        }
        HashMap<String, Object> changes = info.getModifyProfileMap();
        Profile p = profile(loginUser);
        if (changes != null) {
            if (changes.get("Tag_Profile_IM_Nick") instanceof String) {
                p.nickName = (String) changes.get("Tag_Profile_IM_Nick");
            }
            if (changes.get("Tag_Profile_IM_Image") instanceof String) {
                p.faceUrl = (String) changes.get("Tag_Profile_IM_Image");
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // ------------------------------------------------------------------ black list

    public synchronized void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : profile(loginUser).blackList) {
            list.add(new FriendInfo(id));
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    public synchronized void addToBlackList(List<String> userIDs, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        changeBlackList(userIDs, true, callback);
    }

    public synchronized void deleteFromBlackList(List<String> userIDs, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        changeBlackList(userIDs, false, callback);
    }

    private void changeBlackList(List<String> userIDs, boolean add, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (userIDs == null || userIDs.isEmpty()) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "userIDList is empty");
            return;
        }
        Set<String> blackList = profile(loginUser).blackList;
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String id : userIDs) {
            if (add) {
                blackList.add(id);
            } else {
                blackList.remove(id);
            }
            results.add(new FriendResult(id, 0, ""));
        }
        if (callback != null) {
            callback.onSuccess(results);
        }
    }

    // ------------------------------------------------------------------ offline push

    /** There is no push service here to hand the vendor token to. */
    public synchronized void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void doForeground(V2TIMCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void doBackground(int unreadCount, V2TIMCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // ------------------------------------------------------------------ groups

    /** Joins the logged-in user to a group, which is made on first join. */
    public synchronized void joinGroup(String groupID, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (TextUtils.isEmpty(groupID)) {
            error(callback, BaseConstants.ERR_SVR_GROUP_INVALID_GROUPID, "groupID is empty");
            return;
        }
        Group group = groups.get(groupID);
        if (group == null) {
            group = new Group(groupID);
            groups.put(groupID, group);
        }
        if (group.members.containsKey(loginUser)) {
            error(callback, BaseConstants.ERR_SVR_GROUP_ALLREADY_MEMBER, "already group member");
            return;
        }
        group.members.put(loginUser, new Member(loginUser, now()));
        entry(loginUser, V2TIMConversation.V2TIM_GROUP, groupID);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The members among userIDs; those not in the group are left out. */
    public synchronized void getGroupMembersInfo(String groupID, List<String> userIDs,
                                                 V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        Group group = groups.get(groupID);
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        if (group != null && userIDs != null) {
            for (String id : userIDs) {
                Member m = group.members.get(id);
                if (m != null) {
                    list.add(m);
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /** All members matching the role filter, in one page (nextSeq 0 means no more). */
    public synchronized void getGroupMemberList(String groupID, int filter, long nextSeq,
                                                V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        Group group = groups.get(groupID);
        if (group == null) {
            error(callback, BaseConstants.ERR_SVR_GROUP_NOT_FOUND, "group not found");
            return;
        }
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        for (Member m : group.members.values()) {
            if (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL
                    || (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER && m.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER)
                    || (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN && m.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN)
                    || (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON && m.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER)) {
                list.add(m);
            }
        }
        if (callback != null) {
            callback.onSuccess(new V2TIMGroupMemberInfoResult(0, list));
        }
    }

    /** Owners and admins may mute; 0 seconds lifts the mute. */
    public synchronized void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        Member target = managedMember(groupID, userID, false, callback);
        if (target == null) {
            return;
        }
        target.muteUntil = seconds > 0 ? now() + seconds : 0;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Owners and admins may remove members other than the owner. */
    public synchronized void kickGroupMember(String groupID, List<String> userIDs, V2TIMCallback callback) {
        if (userIDs == null || userIDs.isEmpty()) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "memberList is empty");
            return;
        }
        List<Member> targets = new ArrayList<>();
        for (String id : userIDs) {
            Member m = managedMember(groupID, id, false, callback);
            if (m == null) {
                return;
            }
            targets.add(m);
        }
        Group group = groups.get(groupID);
        for (Member m : targets) {
            group.members.remove(m.userID);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Only the owner gives or takes the admin role. */
    public synchronized void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        Member target = managedMember(groupID, userID, true, callback);
        if (target == null) {
            return;
        }
        if (role != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN && role != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "invalid role");
            return;
        }
        target.role = role;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The member an operation is aimed at, after checking the caller may manage it; else null. */
    private Member managedMember(String groupID, String userID, boolean ownerOnly, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return null;
        }
        Group group = groups.get(groupID);
        if (group == null) {
            error(callback, BaseConstants.ERR_SVR_GROUP_NOT_FOUND, "group not found");
            return null;
        }
        Member self = group.members.get(loginUser);
        Member target = group.members.get(userID);
        boolean allowed = self != null && (self.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER
                || (!ownerOnly && self.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN));
        if (!allowed || target == null || target.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
            error(callback, BaseConstants.ERR_SVR_GROUP_PERMISSION_DENY, "permission denied");
            return null;
        }
        return target;
    }

    // ------------------------------------------------------------------ messages

    public synchronized V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem elem = new V2TIMTextElem();
        elem.setText(text);
        return new LocalMessage(nextMsgID(), now(), elem);
    }

    /**
     * Sends a message made by createTextMessage to a user (receiver) or a
     * group (groupID). The peer's black list and a group mute are checked as the service does.
     * Readers other than the sender get it as unread; conversation listeners hear of the sender's
     * changed conversation.
     */
    public synchronized String sendMessage(V2TIMMessage message, String receiver, String groupID,
                                           V2TIMSendCallback<V2TIMMessage> callback) {
        if (!checkLogin(callback)) {
            return null;
        }
        if (!(message instanceof LocalMessage)) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "message is not created by this service");
            return null;
        }
        LocalMessage msg = (LocalMessage) message;
        boolean toGroup = !TextUtils.isEmpty(groupID);
        if (!toGroup && TextUtils.isEmpty(receiver)) {
            error(callback, BaseConstants.ERR_INVALID_PARAMETERS, "receiver and groupID are empty");
            return null;
        }
        msg.sender = loginUser;
        msg.nickName = profileOf(loginUser, 0);
        msg.faceUrl = profileOf(loginUser, 1);
        List<String> readers = new ArrayList<>();
        if (toGroup) {
            Group group = groups.get(groupID);
            Member member = group != null ? group.members.get(loginUser) : null;
            if (member == null) {
                msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                error(callback, BaseConstants.ERR_SVR_GROUP_PERMISSION_DENY, "not group member");
                return null;
            }
            if (member.muteUntil > now()) {
                msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                error(callback, BaseConstants.ERR_SVR_GROUP_SHUTUP_DENY, "you are muted");
                return null;
            }
            msg.groupID = groupID;
            msg.seq = group.nextSeq++;
            group.messages.add(msg);
            readers.addAll(group.members.keySet());
        } else {
            Profile peer = profiles.get(receiver);
            if (peer != null && peer.blackList.contains(loginUser)) {
                msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                error(callback, BaseConstants.ERR_SVR_MSG_IN_PEER_BLACKLIST, "in peer blacklist");
                return null;
            }
            msg.receiver = receiver;
            List<LocalMessage> list = c2cMessages.get(pairKey(loginUser, receiver));
            if (list == null) {
                list = new ArrayList<>();
                c2cMessages.put(pairKey(loginUser, receiver), list);
            }
            msg.seq = list.size() + 1;
            list.add(msg);
            readers.add(loginUser);
            readers.add(receiver);
        }
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        List<V2TIMConversation> changed = new ArrayList<>();
        for (String reader : readers) {
            String peer = toGroup ? groupID : (reader.equals(loginUser) ? receiver : loginUser);
            Entry entry = entry(reader, toGroup ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C, peer);
            entry.last = msg;
            if (!reader.equals(loginUser)) {
                entry.unread++;
            } else {
                changed.add(new Conversation(entry));
            }
        }
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess(msg);
        }
        if (conversationListener != null) {
            conversationListener.onConversationChanged(changed);
        }
        return msg.msgID;
    }

    /** Up to count messages older than lastMsg (newest first), as the SDK returns history. */
    public synchronized void getHistoryMessageList(String userID, String groupID, int count, V2TIMMessage lastMsg,
                                                   V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        List<LocalMessage> all;
        if (!TextUtils.isEmpty(groupID)) {
            Group group = groups.get(groupID);
            all = group != null ? group.messages : Collections.<LocalMessage>emptyList();
        } else {
            List<LocalMessage> list = c2cMessages.get(pairKey(loginUser, userID));
            all = list != null ? list : Collections.<LocalMessage>emptyList();
        }
        int end = all.size();
        if (lastMsg != null) {
            int index = all.indexOf(lastMsg);
            if (index >= 0) {
                end = index;
            }
        }
        List<V2TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) {
            page.add(all.get(i));
        }
        if (callback != null) {
            callback.onSuccess(page);
        }
    }

    /** Clears the logged-in user's unread count of that conversation. */
    public synchronized void markMessageAsRead(String userID, String groupID, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        Map<String, Entry> mine = conversations.get(loginUser);
        String id = !TextUtils.isEmpty(groupID) ? "group_" + groupID : "c2c_" + userID;
        Entry entry = mine != null ? mine.get(id) : null;
        if (entry != null && entry.unread > 0) {
            entry.unread = 0;
            List<V2TIMConversation> changed = new ArrayList<>();
            changed.add(new Conversation(entry));
            if (conversationListener != null) {
                conversationListener.onConversationChanged(changed);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // ------------------------------------------------------------------ conversations

    /** The logged-in user's conversations, the most recent message first. */
    public synchronized void getConversationList(V2TIMValueCallback<List<V2TIMConversation>> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        List<Entry> entries = new ArrayList<>();
        Map<String, Entry> mine = conversations.get(loginUser);
        if (mine != null) {
            for (Entry e : mine.values()) {
                if (e.last != null) {
                    entries.add(e);
                }
            }
        }
        Collections.sort(entries, (a, b) -> {
            int byTime = Long.compare(b.last.timestamp, a.last.timestamp);
            return byTime != 0 ? byTime : Long.compare(msgNumber(b.last), msgNumber(a.last));
        });
        List<V2TIMConversation> list = new ArrayList<>();
        for (Entry e : entries) {
            list.add(new Conversation(e));
        }
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /** Removes the conversation from the logged-in user's list (the messages stay with the peer). */
    public synchronized void deleteConversation(String conversationID, V2TIMCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        Map<String, Entry> mine = conversations.get(loginUser);
        if (mine != null) {
            mine.remove(conversationID);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The one listener told of the logged-in user's changed conversations; null removes it. */
    public synchronized void setConversationListener(V2TIMConversationListener listener) {
        conversationListener = listener;
    }

    // ------------------------------------------------------------------ helpers

    private Entry entry(String owner, int type, String peer) {
        Map<String, Entry> mine = conversations.get(owner);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            conversations.put(owner, mine);
        }
        String id = (type == V2TIMConversation.V2TIM_GROUP ? "group_" : "c2c_") + peer;
        Entry e = mine.get(id);
        if (e == null) {
            e = new Entry(id, type, peer);
            mine.put(id, e);
        }
        return e;
    }

    public synchronized void setDirectory(Function<String, String[]> directory) {
        this.directory = directory;
    }

    /** Nickname (k = 0) or face URL (k = 1) of a user or group: set here, else the server's. */
    private synchronized String profileOf(String id, int k) {
        Profile p = profiles.get(id);
        String own = p == null ? null : k == 0 ? p.nickName : p.faceUrl;
        String[] kept = TextUtils.isEmpty(own) && directory != null ? directory.apply(id) : null;
        return kept != null ? kept[k] : own;
    }

    private Profile profile(String userID) {
        Profile p = profiles.get(userID);
        if (p == null) {
            p = new Profile();
            profiles.put(userID, p);
        }
        return p;
    }

    private boolean checkLogin(Object callback) {
        if (loginUser != null) {
            return true;
        }
        if (callback instanceof V2TIMCallback) {
            ((V2TIMCallback) callback).onError(BaseConstants.ERR_SDK_NOT_LOGGED_IN, "not logged in");
        } else if (callback instanceof V2TIMValueCallback) {
            ((V2TIMValueCallback<?>) callback).onError(BaseConstants.ERR_SDK_NOT_LOGGED_IN, "not logged in");
        }
        return false;
    }

    private static void error(Object callback, int code, String desc) {
        if (callback instanceof V2TIMCallback) {
            ((V2TIMCallback) callback).onError(code, desc);
        } else if (callback instanceof V2TIMValueCallback) {
            ((V2TIMValueCallback<?>) callback).onError(code, desc);
        }
    }

    private static String pairKey(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    private String nextMsgID() {
        return "local-" + (++msgCounter);
    }

    private static long msgNumber(LocalMessage msg) {
        try {
            return Long.parseLong(msg.msgID.substring("local-".length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
