package com.tencent.qcloud.tim.uikit.modules.chat;

import android.text.TextUtils;

import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoProvider;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊（圈子群）与群成员管理
 */
public class GroupChatManagerKit extends ChatManagerKit {
    private static final String TAG = GroupChatManagerKit.class.getSimpleName();
    private static final GroupChatManagerKit sInstance = new GroupChatManagerKit();

    private final GroupInfoProvider mGroupInfoProvider = new GroupInfoProvider();
    /** The chat whose member check (and join) runs, and the history load held until it ends. */
    private ChatInfo mJoining;
    private IUIKitCallBack mHeldLoad;

    public static GroupChatManagerKit getInstance() {
        return sInstance;
    }

    private GroupChatManagerKit() {
    }

    public GroupInfoProvider getProvider() {
        return mGroupInfoProvider;
    }

    /**
     * The chat page is shown only after the app's server has let the user into the circle, which
     * is also what puts them in its IM group. When the IM service does not yet list them as a
     * member, they are joined here so the group's messages can be sent and read; the history is
     * loaded once that is done.
     */
    @Override
    public void setCurrentChatInfo(ChatInfo info) {
        super.setCurrentChatInfo(info);
        mJoining = null;
        final String loginUser = V2TIMManager.getInstance().getLoginUser();
        if (info == null || TextUtils.isEmpty(info.getId()) || TextUtils.isEmpty(loginUser)) {
            return;
        }
        final String groupId = info.getId();
        List<String> self = new ArrayList<>();
        self.add(loginUser);
        mJoining = info;
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupId, self, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getGroupMembersInfo failed, code = " + code + ", desc = " + desc);
                loadHeld(info);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> members) {
                if (members != null && !members.isEmpty()) {
                    loadHeld(info);
                    return;
                }
                V2TIMManager.getInstance().joinGroup(groupId, "", new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        TUIKitLog.e(TAG, "joinGroup failed, code = " + code + ", desc = " + desc);
                        loadHeld(info);
                    }

                    @Override
                    public void onSuccess() {
                        TUIKitLog.i(TAG, "joined group " + groupId);
                        loadHeld(info);
                    }
                });
            }
        });
    }

    @Override
    public void loadChatMessages(MessageInfo lastMessage, IUIKitCallBack callBack) {
        if (mJoining != null) {
            mHeldLoad = callBack;
            return;
        }
        super.loadChatMessages(lastMessage, callBack);
    }

    /** The member check of info's chat has ended: the history load held meanwhile runs. */
    private void loadHeld(ChatInfo info) {
        if (mJoining != info) {
            return;
        }
        IUIKitCallBack held = mHeldLoad;
        mJoining = null;
        mHeldLoad = null;
        if (held != null && getCurrentChatInfo() == info) {
            super.loadChatMessages(null, held);
        }
    }

    @Override
    protected boolean isGroup() {
        return true;
    }

    /**
     * Adds a message of the open group that arrived from elsewhere (the server's message pull) to
     * its list; messages of other groups, or with no group open, are ignored.
     */
    public void addMessage(V2TIMMessage message) {
        ChatInfo chatInfo = getCurrentChatInfo();
        if (message == null || chatInfo == null || mCurrentProvider == null
                || !TextUtils.equals(message.getGroupID(), chatInfo.getId())) {
            return;
        }
        MessageInfo info = MessageInfoUtil.createMessageInfo(message);
        if (info != null) {
            mCurrentProvider.addMessageInfo(info);
        }
    }
}
