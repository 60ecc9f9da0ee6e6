package com.tencent.qcloud.tim.uikit.modules.group.info;

/**
 * 群资料页的约定：成员页滚到底部时请求下一页群成员
 */
public class GroupInfoFragment {

    public interface GroupMembersListener {
        void loadMoreGroupMember(long pageIndex);
    }
}
