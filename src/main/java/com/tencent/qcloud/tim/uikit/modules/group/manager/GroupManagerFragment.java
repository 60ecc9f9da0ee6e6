/*
 * Shows the circle management settings: three rows that open member pages and two switches,
 * need-apply and open, that push changes to the server. Group info arrives through the argument
 * bundle built by newInstance and is read in onCreate. Circle data is taken from
 * ChatFragment.sCirclesData each time the view is created. A switch change sends a request and
 * updates the local data only on success; on failure it flips the switch back under the
 * mRevertingSwitch guard. The members listener given through setGroupMembersListener is handed to
 * each member page opened from a row.
 */
package com.tencent.qcloud.tim.uikit.modules.group.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.component.chat.App;
import com.soldaren.component.chat.ui.ChatFragment;
import com.soldaren.wallpaper.model.CirclesData;
import com.tencent.qcloud.tim.uikit.R;
import com.soldaren.common.ui.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.LineControllerView;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoFragment;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberManagerFragment;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberRemoveFragment;

@StatisticsPage("圈子管理页面")
public class GroupManagerFragment extends BaseFragment  implements View.OnClickListener{
    /**
     * Shared by newInstance, which writes the group info, and onCreate, which reads it back.
     */
    private static final String KEY_GROUP_INFO = "key_group_info";
    /**
     * Null until setGroupMembersListener is called, and cleared again in onDestroy.
     */
    private GroupInfoFragment.GroupMembersListener mGroupMembersListener;
    private GroupInfo mGroupInfo;

    private CirclesData mCirclesData;

    /**
     * True only while revertSwitch calls setChecked, so the check listeners can tell a rollback
     * from a user toggle and skip sending another request.
     */
    private boolean mRevertingSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            mGroupInfo = (GroupInfo) bundle.getSerializable(KEY_GROUP_INFO);
        }
    }


    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Taken fresh on every view creation and cleared in onDestroyView. Each request keeps its
        // own reference, so a reply that arrives after the view is gone still updates the data.
        mCirclesData = ChatFragment.sCirclesData;
        View view = inflater.inflate(R.layout.chat_fragment_group_manager_setting, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCirclesData = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGroupInfo = null;
        mGroupMembersListener = null;
    }

    private void onBackClick(View view){
        backward();
    }

    private void init(View view) {
        DDTopBar circlesTopBar = view.findViewById(R.id.top_bar);
        circlesTopBar.setTitle("圈子管理");
        circlesTopBar.setLeftBackClickListener((View v)->onBackClick(v));

        LineControllerView groupManagerView = view.findViewById(R.id.group_manager_view);
        groupManagerView.setOnClickListener(this);

        LineControllerView groupDeleteView = view.findViewById(R.id.group_del_view);
        groupDeleteView.setOnClickListener(this);

        LineControllerView groupMuteView = view.findViewById(R.id.group_mute_view);
        groupMuteView.setOnClickListener(this);

        LineControllerView groupApplySwitch = view.findViewById(R.id.group_apply_switch);
        // The checked state is set before the check listener is attached, so showing the stored
        // value sends no request; with no circle data both switches start off.
        if (mCirclesData != null && mCirclesData.isNeedApply()){
            groupApplySwitch.setChecked(true);
        }else{
            groupApplySwitch.setChecked(false);
        }
        groupApplySwitch.setCheckListener((CompoundButton buttonView, boolean isChecked) -> onNeedApplyChanged(buttonView,isChecked));
        LineControllerView groupOpenSwitch = view.findViewById(R.id.group_open_switch);
        if (mCirclesData != null && mCirclesData.isOpen()){
            groupOpenSwitch.setChecked(true);
        }else{
            groupOpenSwitch.setChecked(false);
        }
        groupOpenSwitch.setCheckListener((CompoundButton buttonView, boolean isChecked) -> onOpenChanged(buttonView,isChecked));
    }

    private void onNeedApplyChanged(CompoundButton buttonView, boolean isChecked){
        // Returns for the rollback made by revertSwitch; without this, a failed request would send
        // the opposite value and could fail and flip again.
        if (mRevertingSwitch) {
            return;
        }
        // Needs mGroupInfo from the arguments; a null one fails here. The local flag changes only
        // after the server accepts. On failure the message is shown and the switch is moved back.
        final CirclesData circlesData = mCirclesData;
        App.getConfig().config().updateGroupNeedApply(mGroupInfo.getId(),isChecked).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                ToastUtils.showShort("操作成功");
                // Null if the view had no circle data when the request was sent.
                if (circlesData != null){
                    circlesData.setNeedApply(isChecked);
                }
            }

            @Override
            public void onFail(String message, int code) {
                ToastUtils.showShort(message);
                // Restores the opposite of the requested value; for example, a failed attempt to
                // turn the switch on moves it back to off.
                revertSwitch(buttonView, !isChecked);
            }
        });
    }

    private void revertSwitch(CompoundButton buttonView, boolean checked){
        // Works only if the check listener runs inside setChecked, because the flag is cleared on
        // the very next line.
        mRevertingSwitch = true;
        buttonView.setChecked(checked);
        mRevertingSwitch = false;
    }

    private void onOpenChanged(CompoundButton buttonView, boolean isChecked){
        // Same guard and the same server-first, local-second flow as onNeedApplyChanged, for the
        // open setting; it also needs a non-null mGroupInfo.
        if (mRevertingSwitch) {
            return;
        }
        final CirclesData circlesData = mCirclesData;
        App.getConfig().config().updateGroupOpen(mGroupInfo.getId(),isChecked).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                ToastUtils.showShort("操作成功");
                if (circlesData != null){
                    circlesData.setOpen(isChecked);
                }
            }

            @Override
            public void onFail(String message, int code) {
                ToastUtils.showShort(message);
                revertSwitch(buttonView, !isChecked);
            }
        });
    }

    /**
     * This is the only code that supplies the group info; a fragment built another way has no
     * arguments, and the switch handlers would hit a null mGroupInfo.
     */
    public static GroupManagerFragment newInstance(GroupInfo groupInfo) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_GROUP_INFO, groupInfo);
        GroupManagerFragment fragment = new GroupManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.group_manager_view){
            // Setting managers and muting members reuse one fragment class and differ only in the
            // page constant.
            GroupMemberManagerFragment fragment = GroupMemberManagerFragment.newInstance(mGroupInfo, GroupMemberManagerFragment.PAGE_SET_MANAGER_MEMBERS);
            forward(fragment,false);
            // Every child page gets the same listener, which is null if setGroupMembersListener
            // was never called.
            fragment.setGroupMembersListener(mGroupMembersListener);
        }else if(v.getId()==R.id.group_del_view){
            GroupMemberRemoveFragment fragment = GroupMemberRemoveFragment.newInstance(mGroupInfo);
            forward(fragment,false);
            fragment.setGroupMembersListener(mGroupMembersListener);

        }else if(v.getId()==R.id.group_mute_view){
            GroupMemberManagerFragment fragment = GroupMemberManagerFragment.newInstance(mGroupInfo, GroupMemberManagerFragment.PAGE_MUTE_MEMBERS);
            forward(fragment,false);
            fragment.setGroupMembersListener(mGroupMembersListener);
        }
    }


    /**
     * Must be called before the user opens a member page, since onClick passes on whatever value
     * is held at that moment.
     */
    public void setGroupMembersListener(GroupInfoFragment.GroupMembersListener listener) {
        mGroupMembersListener = listener;
    }
}
