/*
 * Shows a group's members in one of four page modes and lets the user remove members, promote or
 * demote admins, or lift mutes. The mode is read from the arguments. It picks the title and which
 * vlayout sub-adapters are stacked into mAdapters: a search row, a section title, and a mute or
 * admin section, always followed by the all-members section. `parseBundleData` supplies the group
 * and mode, and `initView` creates the presenter and registers four event names. `loadData` splits
 * the member details into admins and, on the mute page, fetches the mute list asynchronously
 * before refreshing. Confirmed actions go to the group provider, and matching events arrive in
 * `update`, which calls `loadData` again.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.BaseLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseVLListFragment;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.component.chat.view.ChatUserPopupWindow;
import com.soldaren.wallpaper.model.circles.CirclesMuteData;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoFragment;
import com.tencent.qcloud.tim.uikit.modules.group.member.adapter.GroupMemberAllAdapter;
import com.tencent.qcloud.tim.uikit.modules.group.member.adapter.GroupMemberMuteAdapter;
import com.tencent.qcloud.tim.uikit.modules.group.member.adapter.GroupMemberTitleAdapter;
import com.tencent.qcloud.tim.uikit.modules.group.search.SearchGroupMemberActivity;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 成员管理界面
 */
@SuppressLint("NotifyDataSetChanged")
public class GroupMemberManagerFragment extends BaseVLListFragment<BaseViewModel> implements Observer {

    private static final String TAG = GroupMemberManagerFragment.class.getSimpleName();

    /**
     * Bundle key written by newInstance and read back in parseBundleData.
     */
    private static final String KEY_PAGE_TYPE = "key_page_type";

    /**
     * Source-only marker for int parameters and fields that should hold one of the PAGE_ constants
     * below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
    }

    /**
     * The page type selects the top bar title in getTopView, which sections initAllTypeView adds,
     * and whether loadData fetches the mute list.
     */
    public static final int PAGE_MUTE_MEMBERS = 2;  // 禁言管理
    public static final int PAGE_ALL_MEMBERS = 1;   // 所有成员
    public static final int PAGE_DELETE_MEMBERS = 3; // 删除群聊成员
    public static final int PAGE_SET_MANAGER_MEMBERS = 4; // 设置圈子管理员


    /**
     * View type ids handed to each sub-adapter; the admin section also uses typeAll, while
     * typeManager only serves as the tag of its title row.
     */
    public interface viewType {
        int typeSearch = 1;
        int typeTitle = 2;
        int typeMute = 3;
        int typeManager = 4;
        int typeAll = 5;
    }

    /**
     * Overwritten in parseBundleData by getInt, which yields 0 when the key is absent; 0 matches
     * no page constant, so such a page gets no title and only the all-members section.
     */
    @PageType
    private int mPageType = PAGE_ALL_MEMBERS; // 页面类型，默认所有

    private GroupInfo mGroupInfo;
    /**
     * Taken from mGroupInfo in parseBundleData and used for the presenter, search, mute and role
     * calls.
     */
    private String mGroupId;

    /**
     * Created in initView and dropped in onDestroyView; loadData does nothing while it is null,
     * which also silences late callbacks after the view is gone.
     */
    private GroupMemberManagerPresenter mManagerPresenter;

    /**
     * Supplied through setGroupMembersListener; when it is null, scrolling to the end never
     * requests another page.
     */
    private GroupInfoFragment.GroupMembersListener mGroupMembersListener;

    private GroupMemberMuteAdapter mMuteTypeAdapter;

    private GroupMemberAllAdapter mCurManagerTypeAdapter;
    private GroupMemberAllAdapter mAllMemberTypeAdapter;

    /**
     * Assigned on every loadData from mGroupInfo.getMemberDetails(); click handlers index into it
     * with adapter positions.
     */
    private List<GroupMemberInfo> mAllMembersList;
    /**
     * Reused across loads: cleared, then refilled with the members whose isAdmin() is true.
     */
    private List<GroupMemberInfo> mCurManagerList;
    /**
     * Replaced by the presenter's success result; stays null on any page other than the mute page.
     */
    private List<CirclesMuteData> mMuteMemberList;

    private void onBackClick(View view) {
        backward();
    }

    /**
     * 取消禁言
     */
    private void cancelGroupMemberMute(CirclesMuteData data, int position) {
        // On confirm, mutes the member with a duration of 0 and no callback, so this screen only
        // reloads when an event_group_member_mute event reaches update.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("取消禁言")
                .setMessage(String.format("确定取消“%1$s”当前的禁言状态？", data.getName()))
                .setLeftButton("再想想", null)
                .setRightButtonTextColor(ContextCompat.getColor(mActivity,
                        R.color.common_theme_color))
                .setRightButton("确认", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        GroupChatManagerKit.getInstance().getProvider().muteGroupMember(mGroupId,
                                TIMUtils.getTimId(data.getSuid()), 0L, null);
                    }
                })
                .show();
    }

    /**
     * 踢出群成员
     *
     * @param info 群成员信息
     */
    private void deleteGroupMember(GroupMemberInfo info) {
        // The owner can never be removed, so no dialog is shown for them.
        if (info.isOwner()) {
            return;
        }
        new DDAlertDialog.Builder(this.getContext())
                .setMessage("确定将成员移除群聊吗？")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButtonTextColor(ContextCompat.getColor(mActivity,
                        R.color.common_theme_color))
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        // The provider takes a list of accounts, so the single member is wrapped
                        // in a one-element list.
                        List<String> requestIds = new ArrayList<>();
                        requestIds.add(info.getAccount());
                        GroupChatManagerKit.getInstance().getProvider()
                                .removeGroupMembers(mGroupInfo.getId(), requestIds, null);

                    }
                }).show();
    }


    /**
     * Skips the whole section, title included, when there are no members; the title itself is only
     * added on the mute and admin pages.
     */
    private void initAllMemberTypeView() {
        if (mAllMembersList == null || mAllMembersList.size() == 0) {
            return;
        }
        initTitleView(viewType.typeAll);
        BaseLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setBgColor(Color.WHITE);
        mAllMemberTypeAdapter = new GroupMemberAllAdapter(mActivity, layoutHelper, mAllMembersList.size(),
                viewType.typeAll,
                new AdapterListData<>(mAllMembersList), mPageType);
        mAllMemberTypeAdapter.setOnItemClickListener(mDelegateAdapter, new CommonVLAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Checks the position against the list before indexing, since the adapter's count
                // was fixed from the list size when it was built.
                if (position >= 0 && position < mAllMembersList.size()) {
                    showUserInfo(mAllMembersList.get(position));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Action buttons inside the rows route to setOrCancelGroupManager or deleteGroupMember.
        mAllMemberTypeAdapter.setOnActionClickListener(new GroupMemberActionClickListener());
        mAdapters.add(mAllMemberTypeAdapter);
    }

    /**
     * 初始化设置群管理员类型View
     * -
     * 这类View都是出现在群管理员列表中，剩下的从群列表中获取
     */
    private void initManagerTypeView() {
        // Builds the admin section from mCurManagerList, which loadData filled; with no admins, no
        // title or list is added.
        if (mCurManagerList == null || mCurManagerList.size() == 0) {
            return;
        }
        initTitleView(viewType.typeManager);
        BaseLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setBgColor(Color.WHITE);
        mCurManagerTypeAdapter = new GroupMemberAllAdapter(mActivity, layoutHelper, mCurManagerList.size(),
                viewType.typeAll,
                new AdapterListData<>(mCurManagerList), mPageType);
        mCurManagerTypeAdapter.setOnItemClickListener(mDelegateAdapter, new CommonVLAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (position >= 0 && position < mCurManagerList.size()) {
                    showUserInfo(mCurManagerList.get(position));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mCurManagerTypeAdapter.setOnActionClickListener(new GroupMemberActionClickListener());
        mAdapters.add(mCurManagerTypeAdapter);


    }

    /**
     * Setting and cancelling both call setOrCancelGroupManager, which decides the direction from
     * the member's current isAdmin().
     */
    private class GroupMemberActionClickListener implements GroupMemberAllAdapter.OnActionClickListener {

        @Override
        public void onCancelGroupManager(GroupMemberInfo info) {
            setOrCancelGroupManager(info);
        }

        @Override
        public void onDeleteGroupManager(GroupMemberInfo info) {
            deleteGroupMember(info);
        }

        @Override
        public void onSetGroupManager(GroupMemberInfo info) {
            setOrCancelGroupManager(info);
        }
    }

    /**
     * 初始化当前禁言列表
     */
    private void initMuteTypeView() {
        // Only present on the mute page, once the presenter has delivered a non-empty list.
        if (mMuteMemberList == null || mMuteMemberList.size() == 0) {
            return;
        }
        initTitleView(viewType.typeMute);
        BaseLayoutHelper layoutHelper = new LinearLayoutHelper();
        layoutHelper.setBgColor(Color.WHITE);
        mMuteTypeAdapter = new GroupMemberMuteAdapter(mActivity, layoutHelper, mMuteMemberList.size(),
                viewType.typeMute,
                new AdapterListData<>(mMuteMemberList));
        mMuteTypeAdapter.setOnItemClickListener(mDelegateAdapter, new CommonVLAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (position >= 0 && position < mMuteMemberList.size()) {
                    showUserInfo(mMuteMemberList.get(position));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // Cancelling a mute goes through a confirmation dialog rather than acting right away.
        mMuteTypeAdapter.setOnCancelMuteListener(new GroupMemberMuteAdapter.OnCancelMuteListener() {
            @Override
            public void onClick(CirclesMuteData data, int position) {
                cancelGroupMemberMute(data, position);
            }
        });
        mAdapters.add(mMuteTypeAdapter);
    }

    /**
     * Adds a single fixed row (item count 1) that opens SearchGroupMemberActivity for this group;
     * the click listener is set again on each bind.
     */
    private void initSearchView() {
        mAdapters.add(new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(),
                R.layout.chat_group_search_adapter, 1, viewType.typeSearch) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchGroupMemberActivity.start(mActivity, mGroupId);
                    }
                });
            }
        });
    }

    /**
     * The tag tells the title adapter which section heading to render.
     */
    private void initTitleView(int tag) {
        // 所有成员和移除成员页面不显示标题
        if (mPageType == PAGE_ALL_MEMBERS || mPageType == PAGE_DELETE_MEMBERS) {
            return;
        }
        GroupMemberTitleAdapter titleAdapter = new GroupMemberTitleAdapter(mActivity, viewType.typeTitle, tag);
        mAdapters.add(titleAdapter);
    }

    /**
     * Stores the group as a Serializable under "groupInfo" and the page type under KEY_PAGE_TYPE
     * for parseBundleData.
     */
    public static GroupMemberManagerFragment newInstance(GroupInfo groupInfo, @PageType int pageType) {
        GroupMemberManagerFragment mFragment = new GroupMemberManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupInfo", groupInfo);
        bundle.putInt(KEY_PAGE_TYPE, pageType);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_vlayout_list;
    }

    /**
     * An unknown page type leaves the bar without a title, but the back button still works.
     */
    @Override
    protected View getTopView() {
        DDTopBar topBar = new DDTopBar(this.getContext());
        if (mPageType == PAGE_MUTE_MEMBERS) {
            topBar.setTitle("禁言管理");
        } else if (mPageType == PAGE_ALL_MEMBERS) {
            topBar.setTitle("所有成员");
        } else if (mPageType == PAGE_DELETE_MEMBERS) {
            topBar.setTitle("移除成员");
        } else if (mPageType == PAGE_SET_MANAGER_MEMBERS) {
            topBar.setTitle("设置管理员");
        }
        topBar.setLeftBackClickListener(this::onBackClick);
        return topBar;
    }

    @Override
    protected void initAllTypeView() {
        // Clears the section adapter fields first, then adds sections in a fixed order: search,
        // then mute or admin (only on those pages), then all members.
        setPageState(1003);
        releaseAllAdapter();
        if (mPageType == PAGE_MUTE_MEMBERS) {
            initSearchView();
            initMuteTypeView();
        } else if (mPageType == PAGE_SET_MANAGER_MEMBERS) {
            initSearchView();
            initManagerTypeView();
        }
        initAllMemberTypeView();
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        // Built from mGroupId, which parseBundleData sets from the group arguments.
        mManagerPresenter = new GroupMemberManagerPresenter(mGroupId);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager != null) {
                    // The child count stands in for the number of visible rows, so the test asks
                    // whether the last item is on screen. For example, with 50 items, 10 children
                    // and the first visible item at 40, the check is 50 - 10 <= 40, which is true.
                    int lastVisibleItem = recyclerView.getChildCount();
                    if (mLayoutManager.getItemCount() - lastVisibleItem <=
                            mLayoutManager.findFirstVisibleItemPosition()) {
                        // 滚动到底部
                        if (mGroupMembersListener != null && mGroupInfo != null && mGroupInfo.getNextSeq() != 0) {
                            mGroupMembersListener.loadMoreGroupMember(mGroupInfo.getNextSeq());
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // Each of these events makes update call loadData; all four are unregistered in
        // onDestroyView.
        EventManager.getInstance().registerEvent("event_group_member_mute", this);
        EventManager.getInstance().registerEvent("event_add_group_admin", this);
        EventManager.getInstance().registerEvent("event_cancel_group_admin", this);
        EventManager.getInstance().registerEvent("event_group_member_delete", this);
    }

    /**
     * Data loads right away rather than lazily, and pull-to-refresh is off, which is why
     * refreshData is empty.
     */
    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void loadData() {
        if (mManagerPresenter == null) {
            return;
        }
        // Rebuilds the admin list from the current member details, skipping null entries; the
        // member list itself is not filtered.
        if (mGroupInfo != null) {
            if (mCurManagerList != null) {
                mCurManagerList.clear();
            } else {
                mCurManagerList = new ArrayList<>();
            }
            mAllMembersList = mGroupInfo.getMemberDetails();
            for (GroupMemberInfo info : mAllMembersList) {
                if (info == null) {
                    continue;
                }
                if (info.isAdmin()) {
                    mCurManagerList.add(info);
                }
            }
        }
        setPageState(1002);
        // Only the mute page needs server data. Its callbacks return early when the fragment is
        // detached or not added, because they arrive later on the main thread.
        if (mPageType == PAGE_MUTE_MEMBERS) {
            mManagerPresenter.setServiceDataCallback(new GroupMemberManagerPresenter.OnServiceDataCallback() {
                @Override
                public void error() {
                    if (isDetached() || !isAdded()) {
                        return;
                    }
                    setPageState(1004);
                }

                @Override
                public void success(List<CirclesMuteData> dataList) {
                    if (isDetached() || !isAdded()) {
                        return;
                    }
                    mMuteMemberList = dataList;
                    notifyDataSetChanged();
                }
            });
            // The argument has no effect on the request.
            mManagerPresenter.getServiceData(false);
        } else {
            // Non-mute pages have all their data locally, so they refresh at once.
            notifyDataSetChanged();
        }
    }

    /**
     * Only drops the field references; a fresh set is created by the init methods on the next
     * initAllTypeView.
     */
    private void releaseAllAdapter() {
        if (mMuteTypeAdapter != null) {
            mMuteTypeAdapter = null;
        }
        if (mCurManagerTypeAdapter != null) {
            mCurManagerTypeAdapter = null;
        }
        if (mAllMemberTypeAdapter != null) {
            mAllMemberTypeAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGroupInfo = null;
        mGroupMembersListener = null;
    }

    /**
     * Clearing the presenter callback means a mute list fetch that is still running delivers
     * nothing once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAllAdapter();
        mCurManagerList = null;
        mMuteMemberList = null;
        mAllMembersList = null;
        if (mManagerPresenter != null) {
            mManagerPresenter.setServiceDataCallback(null);
            mManagerPresenter = null;
        }
        EventManager.getInstance().unregisterEvent("event_group_member_mute", this);
        EventManager.getInstance().unregisterEvent("event_add_group_admin", this);
        EventManager.getInstance().unregisterEvent("event_cancel_group_admin", this);
        EventManager.getInstance().unregisterEvent("event_group_member_delete", this);
    }

    /**
     * Reads the page type and group; mGroupId stays null when no group was passed.
     */
    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        mPageType = bundle.getInt(KEY_PAGE_TYPE);
        Serializable serializable = bundle.getSerializable("groupInfo");
        mGroupInfo = (GroupInfo) serializable;
        if (mGroupInfo != null) {
            mGroupId = mGroupInfo.getId();
        }
    }

    public void setGroupMembersListener(GroupInfoFragment.GroupMembersListener listener) {
        this.mGroupMembersListener = listener;
    }

    /**
     * 设置或取消群管理员
     */
    private void setOrCancelGroupManager(GroupMemberInfo info) {
        if (info.isOwner()) {
            return;
        }
        // The current role is captured before the dialog opens and decides both the wording and
        // the role requested.
        boolean isAdmin = info.isAdmin();
        new DDAlertDialog.Builder(mActivity)
                .setTitle(isAdmin ? "取消管理员" : "设置管理员")
                .setMessage(isAdmin ? "确定取消管理员吗" : String.format("确定将“%1$s”添加为圈子管理员吗？", info.getNickName()))
                .setLeftButton("再想想", null)
                .setRightButtonTextColor(ContextCompat.getColor(mActivity,
                        R.color.common_theme_color))
                .setRightButton("确认", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        // Toggles the role: an admin becomes a member, and anyone else becomes an
                        // admin.
                        int role;
                        if (isAdmin) {
                            role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER; // 普通成员
                        } else {
                            role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN; // 管理员
                        }
                        GroupChatManagerKit.getInstance().getProvider()
                                .setGroupMemberRole(mGroupId, info, role, new IUIKitCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        // Reloads on success and on error so the list reflects the
                                        // server's result. After onDestroyView, loadData returns
                                        // at once because the presenter is null.
                                        loadData();
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        if (isDetached() || !isAdded()) {
                                            return;
                                        }
                                        Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                                        loadData();
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * 显示用户信息弹窗
     *
     * @param data 禁言用户信息
     */
    private void showUserInfo(CirclesMuteData data) {
        // All three overloads end in the suid form; this one takes the suid directly from the mute
        // record.
        if (data != null) {
            showUserInfo(data.getSuid());
        }
    }

    /**
     * 显示用户信息弹窗
     *
     * @param info 群成员信息
     */
    private void showUserInfo(GroupMemberInfo info) {
        // Converts the IM account back to a suid with TIMUtils.getSuid before showing the popup.
        if (info != null) {
            showUserInfo(TIMUtils.getSuid(info.getAccount()));
        }
    }

    /**
     * 显示用户信息弹窗
     *
     * @param suid 用户的id
     */
    private void showUserInfo(int suid) {
        // Rapid repeated taps are ignored, so only one popup opens.
        if (ClickUtils.isFastClick()) {
            return;
        }
        new ChatUserPopupWindow(mActivity, mGroupInfo.getId(), suid).show();
    }

    /**
     * Names are compared case-insensitively. All four registered events trigger the same full
     * reload.
     */
    @Override
    public void update(Observable observable, EventInfo data) {
        if ("event_group_member_mute".equalsIgnoreCase(data.getEventName()) ||
                "event_add_group_admin".equalsIgnoreCase(data.getEventName()) ||
                "event_cancel_group_admin".equalsIgnoreCase(data.getEventName()) ||
                "event_group_member_delete".equalsIgnoreCase(data.getEventName())) {
            loadData();
        }
    }
}
