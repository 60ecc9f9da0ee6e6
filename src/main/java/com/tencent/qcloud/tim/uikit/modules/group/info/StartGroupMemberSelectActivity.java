package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.commonres.view.DDTopBar;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.search.SearchGroupMemberAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要 @ 的群成员。选中后以结果码 3 返回成员账号（user_id_select）和名称（user_namecard_select）
 */
public class StartGroupMemberSelectActivity extends BaseActivity {

    private static final int RESULT_MEMBER_SELECTED = 3;

    private StateLayout mStateLayout;
    private SearchGroupMemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_group_member_select);
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("选择提醒的人");
        topBar.setLeftBackClickListener(v -> finish());
        mStateLayout = findViewById(R.id.state_layout);

        RecyclerView listRv = findViewById(R.id.list_rv);
        listRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new SearchGroupMemberAdapter(null);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Object item = adapter.getItem(position);
            if (item instanceof V2TIMGroupMemberFullInfo) {
                selectMember((V2TIMGroupMemberFullInfo) item);
            }
        });
        listRv.setAdapter(mAdapter);

        ChatInfo groupInfo = (ChatInfo) getIntent().getSerializableExtra("groupInfo");
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getId())) {
            finish();
            return;
        }
        loadMembers(groupInfo.getId());
    }

    /**
     * Lists everyone in the group but the user.
     */
    private void loadMembers(String groupId) {
        mStateLayout.setPageState(1002);
        final String self = V2TIMManager.getInstance().getLoginUser();
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    private final List<V2TIMGroupMemberFullInfo> members = new ArrayList<>();

                    @Override
                    public void onError(int code, String desc) {
                        if (mStateLayout != null) {
                            mStateLayout.setPageState(1004);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        if (mAdapter == null) {
                            return;
                        }
                        for (V2TIMGroupMemberFullInfo info : result.getMemberInfoList()) {
                            if (!TextUtils.equals(info.getUserID(), self)) {
                                members.add(info);
                            }
                        }
                        if (result.getNextSeq() != 0) {
                            V2TIMManager.getGroupManager().getGroupMemberList(groupId,
                                    V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, result.getNextSeq(), this);
                            return;
                        }
                        mAdapter.setNewData(members);
                        mStateLayout.setPageState(members.isEmpty() ? 1005 : 1003);
                    }
                });
    }

    private void selectMember(V2TIMGroupMemberFullInfo info) {
        Intent result = new Intent();
        result.putExtra("user_id_select", info.getUserID());
        String name = !TextUtils.isEmpty(info.getNameCard()) ? info.getNameCard()
                : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : info.getUserID();
        result.putExtra("user_namecard_select", name);
        setResult(RESULT_MEMBER_SELECTED, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter = null;
        mStateLayout = null;
    }
}
