/*
 * Shows the members removed from one group as a single list that never pages, and lets the user
 * re-invite them or open the member manager to remove more. newInstance stores the GroupInfo in
 * the arguments, and getList reads it back to build a GroupMemberRemoveList for that group id.
 * initViews wires the top bar, the adapter callback and two event subscriptions, and onDestroyView
 * drops the subscriptions. When either event arrives, update reloads the list, and load-more
 * requests from the manager page are relayed to the listener set through setGroupMembersListener.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.os.Bundle;
import android.view.View;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.component.chat.ChatHelper;
import com.soldaren.component.chat.ui.ChatFragment;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.circles.CirclesDeleteData;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoFragment;

/**
 * 移除的圈子成员列表
 */
public class GroupMemberRemoveFragment extends BaseListFragment<GroupMemberRemoveList, GroupMemberRemoveAdapter> implements Observer {

    /**
     * Argument key shared by newInstance, which writes the GroupInfo, and getList, which reads it.
     */
    private final static String KEY_GROUP_INFO = "key_group_info";
    private GroupInfo mGroupInfo;
    /**
     * Receives the manager page's load-more requests, relayed by forwardLoadMoreMember; it is
     * cleared in onDestroy.
     */
    private GroupInfoFragment.GroupMembersListener mGroupMembersListener;

    /**
     * Use this factory to create the fragment; without its arguments getList has no GroupInfo and
     * fails on getId.
     */
    public static GroupMemberRemoveFragment newInstance(GroupInfo groupInfo) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_GROUP_INFO, groupInfo);

        GroupMemberRemoveFragment fragment = new GroupMemberRemoveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_fragment_group_member_remove;
    }

    @Override
    protected void initViews() {
        super.initViews();
        DDTopBar topBar = mView.findViewById(R.id.top_bar);
        topBar.setTitle("移除成员列表");
        topBar.setLeftBackClickListener(v -> onBackClick(v));

        // Re-inviting reads the group from the static ChatFragment.sCirclesData instead of
        // mGroupInfo; if that static is null the tap does nothing. Otherwise it passes the group
        // id, circle id and the removed user's suid and name to ChatHelper.
        mAdapter.setCallBack(new GroupMemberRemoveAdapter.CallBack() {
            @Override
            public void onReInviteJoinGroup(CirclesDeleteData data, int position) {
                CirclesData sCirclesData = ChatFragment.sCirclesData;

                if (sCirclesData != null) {
                    ChatHelper chatHelper = new ChatHelper();
                    chatHelper.inviteJoinGroup(mActivity,
                            sCirclesData.getGroupId(),
                            sCirclesData.getId(),
                            data.getSuid(),
                            data.getName());
                }
            }
        });

        // 删除更多
        mView.findViewById(R.id.delete_more_tv).setOnClickListener(this::openMemberManager);

        // 群成员变化时刷新
        EventManager.getInstance().registerEvent("event_group_member_delete", this);
        // These registrations pair with the unregister calls in onDestroyView; both event names
        // lead to the same forced reload in update.
        EventManager.getInstance().registerEvent("event_invite_group_member", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the group and listener references once the fragment itself is destroyed, after the
        // view teardown.
        mGroupInfo = null;
        mGroupMembersListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 取消事件订阅
        EventManager.getInstance().unregisterEvent("event_group_member_delete", this);
        // Unsubscribing with the view gone stops update from calling onRefresh on a fragment whose
        // views no longer exist.
        EventManager.getInstance().unregisterEvent("event_invite_group_member", this);
    }

    /**
     * Pull-to-refresh is off; the list reloads from the onRefresh call in update.
     */
    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    /**
     * Load-more is off, which matches GroupMemberRemoveList setting hasMore only from the server's
     * flag on a single request.
     */
    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    @Override
    protected GroupMemberRemoveAdapter getAdapter() {
        // Wraps mList, the list object built by getList, so the adapter rows follow whatever that
        // list loads.
        return new GroupMemberRemoveAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // No native-ad slot is inserted into this list.
        return null;
    }

    @Override
    protected GroupMemberRemoveList getList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupInfo = (GroupInfo) bundle.getSerializable(KEY_GROUP_INFO);
        }
        // If the arguments are missing, mGroupInfo stays null and this line throws a
        // NullPointerException.
        return new GroupMemberRemoveList(mGroupInfo.getId());
    }

    public void setGroupMembersListener(GroupInfoFragment.GroupMembersListener listener) {
        mGroupMembersListener = listener;
    }

    /**
     * 点击返回
     */
    private void onBackClick(View view) {
        backward();
    }

    /**
     * 删除更多
     */
    private void openMemberManager(View view) {
        // Opens the manager in remove mode on the same group; the false argument to forward is
        // passed through unchanged.
        GroupMemberManagerFragment memberManagerFragment = GroupMemberManagerFragment.newInstance(mGroupInfo, GroupMemberManagerFragment.PAGE_DELETE_MEMBERS);
        forward(memberManagerFragment, false);
        // The listener is attached after forward returns, and it relays each load-more page index
        // to this fragment's own listener.
        memberManagerFragment.setGroupMembersListener(new GroupInfoFragment.GroupMembersListener() {
            @Override
            public void loadMoreGroupMember(long pageIndex) {
                forwardLoadMoreMember(pageIndex);
            }
        });
    }

    /**
     * The request is dropped when no listener was set on this fragment.
     */
    private void forwardLoadMoreMember(long pageIndex) {
        if (mGroupMembersListener != null) {
            mGroupMembersListener.loadMoreGroupMember(pageIndex);
        }
    }

    @Override
    public void update(Observable o, EventInfo event) {
        // 群成员有变化刷新列表
        if ("event_group_member_delete".equalsIgnoreCase(event.getEventName())
                || "event_invite_group_member".equalsIgnoreCase(event.getEventName())) {
            // 数据有变化强制刷新
            mLastRefreshTime = 0;
            // Event names are matched ignoring case, and the reload fetches the whole kicked list
            // again.
            onRefresh();
        }
    }
}
