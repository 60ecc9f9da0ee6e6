package com.tencent.qcloud.tim.uikit.modules.group.info;

import com.soldaren.common.eventbus.EventManager;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.List;

/**
 * 群成员管理：禁言、移除、设置管理员。成功后发出对应事件，成员页据此刷新
 */
public class GroupInfoProvider {
    private static final String TAG = GroupInfoProvider.class.getSimpleName();

    /**
     * Mutes the member for the given seconds; 0 lifts the mute.
     */
    public void muteGroupMember(String groupId, String account, long seconds, final IUIKitCallBack callBack) {
        V2TIMManager.getGroupManager().muteGroupMember(groupId, account, (int) seconds,
                new ResultCallback("event_group_member_mute", callBack));
    }

    public void removeGroupMembers(String groupId, List<String> accounts, final IUIKitCallBack callBack) {
        V2TIMManager.getGroupManager().kickGroupMember(groupId, accounts, "",
                new ResultCallback("event_group_member_delete", callBack));
    }

    /**
     * role is 300 for an admin and 200 for a plain member (the SDK's role values).
     */
    public void setGroupMemberRole(String groupId, GroupMemberInfo info, int role, final IUIKitCallBack callBack) {
        String event = role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN
                ? "event_add_group_admin" : "event_cancel_group_admin";
        V2TIMManager.getGroupManager().setGroupMemberRole(groupId, info.getAccount(), role,
                new ResultCallback(event, callBack));
    }

    /**
     * Sends the event on success, then reports to the caller's callback, which may be null.
     */
    private static class ResultCallback implements V2TIMCallback {
        private final String event;
        private final IUIKitCallBack callBack;

        ResultCallback(String event, IUIKitCallBack callBack) {
            this.event = event;
            this.callBack = callBack;
        }

        @Override
        public void onSuccess() {
            EventManager.getInstance().sendEvent(event);
            if (callBack != null) {
                callBack.onSuccess(null);
            }
        }

        @Override
        public void onError(int code, String desc) {
            TUIKitLog.e(TAG, event + " failed, code = " + code + ", desc = " + desc);
            if (callBack != null) {
                callBack.onError(TAG, code, desc);
            }
        }
    }
}
