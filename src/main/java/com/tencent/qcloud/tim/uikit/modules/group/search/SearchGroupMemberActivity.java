/*
 * Screen that searches one group's members by a typed keyword and lists the matches. start puts
 * the group ID into the launching Intent, onCreate reads it back, and initView wires the search
 * bar. Both the search text button and the keyboard search action end in SearchClickListener,
 * which stores the trimmed keyword in mSearchKeyword and calls searchMembers. searchMembers
 * queries the IM SDK across user ID, nickname, remark and name card. The async callback applies
 * only results that still match the latest keyword, and tapping a row opens a ChatUserPopupWindow
 * for that member.
 */
package com.tencent.qcloud.tim.uikit.modules.group.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.KeyboardUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.DDSearchBar;
import com.soldaren.component.chat.view.ChatUserPopupWindow;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearch;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 查询群成员
public class SearchGroupMemberActivity extends BaseActivity {

    private StateLayout mStateLayout;
    private EditText mSearchEt;
    private TextView mSearchTv;

    private SearchGroupMemberAdapter mAdapter;
    private String mGroupId;

    /**
     * Keyword of the most recent search; onSuccess compares against it to drop results of older
     * searches.
     */
    private String mSearchKeyword;

    /**
     * Intent extra key shared by start and onCreate, so both must use this constant.
     */
    private static final String KEY_GROUP_ID = "key_group_id";

    private void onBackClick(View v) {
        finish();
    }

    private void initView() {
        DDSearchBar searchBar = findViewById(R.id.search_bar);
        searchBar.setLeftBackClickListener(view -> onBackClick(view));
        mSearchEt = searchBar.getTitleSearchEt();
        mSearchTv = searchBar.getTitleSearchTv();
        mSearchEt.setHint("搜索圈子成员");
        mSearchTv.setOnClickListener(new SearchClickListener());
        mSearchEt.setOnEditorActionListener(new OnSearchEditorActionListener());

        mStateLayout = findViewById(R.id.state_layout);
        // Initial page state; the same state 1003 is restored after a search that returns rows.
        mStateLayout.setPageState(1003);
        // list 部分
        RecyclerView listRv = findViewById(R.id.list_rv);
        listRv.setHasFixedSize(true);
        listRv.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        // Starts with no data; rows arrive later through setNewData in searchMembers.
        mAdapter = new SearchGroupMemberAdapter(null);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps that ClickUtils.isFastClick reports are ignored before any popup is
                // created.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The raw adapter returns Object, hence the instanceof check before reading the
                // user ID.
                Object object = adapter.getItem(position);
                if (object instanceof V2TIMGroupMemberFullInfo) {
                    V2TIMGroupMemberFullInfo info = (V2TIMGroupMemberFullInfo)object;
                    ChatUserPopupWindow pop = new ChatUserPopupWindow(mActivity, mGroupId, info.getUserID());
                    pop.show();
                }
            }
        });

        listRv.setAdapter(mAdapter);
    }

    private void searchMembers(final String keyword) {
        // State 1002 is set before the request; the callback replaces it with 1005 on error or no
        // matches, or with 1003 when rows are shown.
        mStateLayout.setPageState(1002);
        V2TIMGroupMemberSearchParam param = new V2TIMGroupMemberSearchParam();
        List<String> keywordList = new ArrayList<>();
        keywordList.add(keyword);
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add(mGroupId);
        // The search covers only this activity's group with a single keyword, e.g. group g1 and
        // keyword "tom" give GroupIDList [g1] and KeywordList [tom].
        param.setGroupIDList(groupIdList);
        param.setKeywordList(keywordList);
        // All four name-like fields are matched, so a hit on remark or name card alone still lists
        // the member.
        param.setSearchMemberUserID(true);
        param.setSearchMemberNickName(true);
        param.setSearchMemberRemark(true);
        param.setSearchMemberNameCard(true);

        V2TIMGroupMemberSearch.searchGroupMembers(param, new V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>>() {
            @Override
            public void onError(int code, String desc) {
                // Null checks here and below matter because onDestroy clears these fields while a
                // request may still be running.
                if (mStateLayout != null) {
                    mStateLayout.setPageState(1005);
                }
            }

            @Override
            public void onSuccess(HashMap<String, List<V2TIMGroupMemberFullInfo>> result) {
                // Stale-response guard: if the user searched "ab" then "abc" and the "ab" reply
                // arrives last, mSearchKeyword is "abc" and that reply is dropped; the comparison
                // ignores case.
                if (!StringUtils.equalsIgnoreCase(mSearchKeyword, keyword)) {
                    return;
                }
                List<V2TIMGroupMemberFullInfo> memberFullInfoList = null;
                // Only the first map entry the iterator yields is read; a missing or empty list
                // falls through to state 1005.
                Iterator<Map.Entry<String, List<V2TIMGroupMemberFullInfo>>> it = result.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<String, List<V2TIMGroupMemberFullInfo>> entry = it.next();
                    memberFullInfoList = entry.getValue();
                }
                if (memberFullInfoList == null || memberFullInfoList.size() <= 0) {
                    if (mStateLayout != null) {
                        mStateLayout.setPageState(1005);
                    }
                    return;
                }
                if (mAdapter != null) {
                    // Replaces the whole list rather than appending, so each search shows only its
                    // own matches.
                    mAdapter.setNewData(memberFullInfoList);
                }
                if (mStateLayout != null) {
                    mStateLayout.setPageState(1003);
                }

            }
        });
    }

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, SearchGroupMemberActivity.class);
        intent.putExtra(KEY_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_search_group_member);
        mGroupId = getIntent().getStringExtra(KEY_GROUP_ID);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so SDK callbacks arriving after the screen is gone hit the null checks and do
        // nothing.
        mAdapter = null;
        mStateLayout = null;
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    /**
     * 监听输入法搜索动作
     */
    private class OnSearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Without the search text view there is nothing to click, so the event is left
            // unhandled.
            if (mSearchTv == null) {
                return false;
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == KeyEvent.ACTION_DOWN) {
                // Routes the keyboard action through the same click path as the button, so keyword
                // capture happens in one place.
                mSearchTv.performClick();
                return true;
            }
            return false;
        }
    }

    /**
     * 这是搜索按钮动作
     */
    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mSearchEt == null) {
                return;
            }
            // The keyword is trimmed and saved before searching so the callback's stale check sees
            // this value; an empty string is still sent.
            mSearchKeyword = mSearchEt.getText().toString().trim();
            searchMembers(mSearchKeyword);
            KeyboardUtils.hideKeyboard(mSearchEt);
        }
    }
}
