package com.tencent.qcloud.tim.uikit.modules.group.info;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊信息：在会话信息之外带上已取到的群成员和下一页成员的位置
 */
public class GroupInfo extends ChatInfo {

    private final List<GroupMemberInfo> memberDetails = new ArrayList<>();
    /** 下一页群成员的位置，0 表示没有更多 */
    private long nextSeq;

    public GroupInfo() {
        setType(V2TIMConversation.V2TIM_GROUP);
    }

    public List<GroupMemberInfo> getMemberDetails() {
        return memberDetails;
    }

    public long getNextSeq() {
        return nextSeq;
    }
}
