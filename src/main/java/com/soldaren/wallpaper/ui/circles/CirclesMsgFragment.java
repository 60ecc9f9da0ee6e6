/*
 * Lists circle system messages for the logged-in user and lets the user act on them from each row.
 * The base list fragment fills the list from getList and binds it with the adapter from
 * getAdapter. initViews then attaches an action listener that sends reply, reapply and re-invite
 * actions to the data manager or the chat component. Each reply uses a ReplyCallback that, on
 * success, writes the accept value back into the item and redraws its row. Loading forces a
 * refresh when the list reports a new system message, and a later network load saves the first
 * item's id as the latest message seen.
 */
package com.soldaren.wallpaper.ui.circles;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.content.ContextCompat;

import com.melnodex.componentbase.chat.ChatComponent;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CirclesMsgList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.circles.CirclesMsgData;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesMsgAdapter;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class CirclesMsgFragment extends BaseListFragment<CirclesMsgList, CirclesMsgAdapter> {
    /**
     * Reason typed in the apply dialog. It is reset to empty each time the dialog opens and
     * replaced on every text change, so Submit sends the last text typed, trimmed.
     */
    private String applyReason;

    /**
     * Wires nothing when mAdapter does not exist yet. initViews calls this after super.initViews.
     */
    private void setupActionListener() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.setOnActionClickListener(new CirclesMsgAdapter.OnActionClickListener() {
            @Override
            public void onReApplyJoinGroup(CirclesMsgData data) {
                showApplyJoinDialog(data);
            }

            @Override
            public void onOpenGroup(CirclesMsgData.GroupInfo groupInfo) {
                ChatHelper.getInstance().chatGroup(mActivity, groupInfo.convertCirclesData());
            }

            @Override
            public void onReplyApplyGroupAdmin(CirclesMsgData data, int position, int accept) {
                // The three reply actions differ only in their endpoint. Each sends the message id
                // and the accept value, and each uses the same kind of callback for the result.
                ReplyCallback callback = new ReplyCallback(data, position, accept);
                AppDepend.Ins.provideDataManager().replyApplyGroupAdmin(data.getId(), accept).enqueue(callback);
            }

            @Override
            public void onReplyApplyJoinGroup(CirclesMsgData data, int position, int accept) {
                ReplyCallback callback = new ReplyCallback(data, position, accept);
                AppDepend.Ins.provideDataManager().replyApplyJoinGroup(data.getId(), accept).enqueue(callback);
            }

            @Override
            public void onReplyInviteJoinGroup(CirclesMsgData data, int position, int accept) {
                ReplyCallback callback = new ReplyCallback(data, position, accept);
                AppDepend.Ins.provideDataManager().replyInviteJoinGroup(data.getId(), accept).enqueue(callback);
            }

            @Override
            public void onReInviteJoinGroup(CirclesMsgData data) {
                // Re-inviting needs the target user's suid and name, so nothing happens when the
                // message has no target user.
                CirclesMsgData.UserData targetUser = data.getTarget_user();
                if (targetUser != null) {
                    ChatComponent.Ins.service().reInviteJoinGroup(mActivity, data.getGroupId(), data.getCirclesId(), targetUser.getSuid(), targetUser.getName());
                }
            }
        });
    }

    /**
     * Holds the clicked item and its adapter position until the asynchronous reply completes. On
     * failure it only shows the server's message and leaves the item unchanged.
     */
    private class ReplyCallback implements HttpCallback<String> {
        private CirclesMsgData data = null;
        private int position = 0;
        private int acceptState = 1;  // 1: 同意，其他: 拒绝

        ReplyCallback(CirclesMsgData msgData, int pos, int accept) {
            data = msgData;
            position = pos;
            acceptState = accept;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            ToastUtils.showShort(acceptState == 1 ? "已同意申请" : "已拒绝申请");
            // Updates the item object itself, then redraws the row at the position captured when
            // the user clicked.
            updateAcceptState(data, position, acceptState);
        }

        @Override
        public void onFail(String msg, int status) {
            ToastUtils.showShort(msg);
        }
    }

    /**
     * Does nothing for a null item. The accept value is still stored on the item when there is no
     * adapter to redraw it.
     */
    private void updateAcceptState(CirclesMsgData data, int position, int accept) {
        if (data != null) {
            data.setAccept(accept);
            if (mAdapter != null) {
                mAdapter.notifyDataItemChanged(position);
            }
        }
    }

    public static CirclesMsgFragment newInstance() {
        return new CirclesMsgFragment();
    }

    private void showApplyJoinDialog(CirclesMsgData data) {
        // Cleared first so that a reason typed into an earlier dialog is not sent with this
        // request.
        applyReason = "";
        new DDAlertDialog.Builder(mActivity)
                .setTitle("加入圈子申请")
                .setEditText("可以填写10个字以内申请理由（选填）", new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Trimmed, so input made only of whitespace is sent as an empty reason.
                        applyReason = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("再想想", null)
                .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                .setRightButton("提交", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // Dismisses the dialog before sending, so the result is reported only by a
                        // toast. After a failure, which shows the server's error text, the user
                        // has to reopen the dialog to try again.
                        dialog.dismiss();

                        AppDepend.Ins.provideDataManager().applyJoinGroup(data.getGroupId(), applyReason).enqueue(new HttpCallback<String>() {
                            @Override
                            public void onSuccess(ApiResponse<String> ret) {
                                ToastUtils.showShort("您的申请已提交给圈主/管理员，请耐心等待审核");
                            }

                            @Override
                            public void onFail(String errorString, int errorId) {
                                ToastUtils.showShort(errorString);
                            }
                        });
                    }
                }).show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionListener();
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        // When the list reports a new system message, the refresh time is set to -1 and onRefresh
        // runs at once instead of the base class's default retrieval.
        if (mList != null && mList.hasSystemNewMessage()) {
            mLastRefreshTime = -1L;
            onRefresh();
        } else {
            super.onActivityCreatedRetrieveData();
        }
    }

    @Override
    protected void onSuccessRetrieveData(boolean refresh) {
        super.onSuccessRetrieveData(refresh);
        // Runs only when refresh is false and the data came from the network. If the first item's
        // id is positive, that id is saved both on the list and through UserDataManager as the
        // latest message used.
        if (!refresh && mList.isFromNet()) {
            CirclesMsgData data = mList.getListData(0);
            if (data != null && data.getId() > 0) {
                mList.setSysNewMessageId(data.getId());
                UserDataManager.updateUsedCirclesMessageId(data.getId());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_message;
    }

    @Override
    protected CirclesMsgList getList() {
        // The list comes from the shared list manager, looked up by the current user id.
        return WallpaperListManager.getInstance().getCirclesSysMessageList(WallpaperLoginUtils.getInstance().getUserId());
    }

    @Override
    protected CirclesMsgAdapter getAdapter() {
        return new CirclesMsgAdapter(mActivity, mList);
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }
}
