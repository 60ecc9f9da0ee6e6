/*
 * Shows the user's IM blacklist as a vertical list and lets the user remove entries. loadData
 * fetches the list from the SDK friendship manager, rebuilds the shared BlackManager cache from
 * it, and fills the local blackList that the adapter displays. Tapping a row asks for
 * confirmation, then deletes that user from the server blacklist. On success the same ID is
 * dropped from blackList, the adapter and BlackManager, which keeps all three in step. Tapping an
 * avatar passes that user on to the host app's avatar click handler.
 */
package com.soldaren.component.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.BaseStateFragment;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.component.chat.App;
import com.soldaren.component.chat.BlackManager;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListFragment extends BaseStateFragment<BaseViewModel> {
    private RecyclerView recyclerView = null;

    private BlackListAdapter adapter = null;
    /**
     * This list is handed to the adapter as its data, so removals must go through removeFromList,
     * which also notifies the adapter at the right index.
     */
    private List<V2TIMFriendInfo> blackList = null;

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_fragment_black_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        //为recyclerView设置固定大小
        recyclerView.setHasFixedSize(true);
        //为recyclerView设置布局管理（非常重要）
        recyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
    }

    @Override
    protected void loadData() {
        // Each load starts from a new list, so a reload never appends to earlier results.
        blackList = new ArrayList<>();
        setPageState(1002);
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                // The shared cache is cleared before it is refilled, so users no longer on the
                // server list drop out of it. Null entries are skipped for both the list and the
                // cache.
                BlackManager.getInstance().clear();
                if (v2TIMFriendInfos != null && v2TIMFriendInfos.size() > 0) {
                    for (V2TIMFriendInfo item : v2TIMFriendInfos) {
                        if (item == null) {
                            continue;
                        }
                        if (blackList != null) {
                            blackList.add(item);
                        }
                        BlackManager.getInstance().put(item.getUserID());
                    }
                }
                // The callback can arrive after the activity is gone. The cache is already updated
                // by then, but page state and views are left alone.
                if (ActivityUtils.isDestroy(mActivity)) {
                    return;
                }

                // A non-empty list sets page state 1003 and attaches the adapter. Otherwise state
                // 1005 is set and no adapter is created.
                if (blackList != null && blackList.size() > 0) {
                    setPageState(1003);
                    setupAdapter();
                } else {
                    setPageState(1005);
                }
            }

            @Override
            public void onError(int i, String s) {
                // On failure BlackManager keeps its previous contents, and only the page state
                // changes.
                setPageState(1004);
            }
        });
    }

    private void setupAdapter() {
        if (recyclerView != null) {
            // The adapter is built only once data has arrived. A null recyclerView skips the whole
            // setup, so no click listeners are bound.
            adapter = new BlackListAdapter(blackList);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    showRemoveDialog(position);
                }
            });

            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The bounds check guards against a stale position after rows have been
                    // removed.
                    if (blackList != null && position >= 0 && position < blackList.size()) {
                        V2TIMFriendInfo info = blackList.get(position);
                        if (info != null) {
                            // The IM user ID is converted with TIMUtils.getSuid before it goes to
                            // the host's avatar click handler.
                            App.getConfig().config().userIconClick(mActivity, TIMUtils.getSuid(info.getUserID()));
                        }
                    }
                }
            });
        }
    }

    private void showRemoveDialog(int position) {
        // Invalid positions are ignored, and so are entries without a profile, because the prompt
        // needs the nickname.
        if (blackList == null || position < 0 || position >= blackList.size()) {
            return;
        }
        V2TIMFriendInfo info = blackList.get(position);
        if (info == null || info.getUserProfile() == null) {
            return;
        }
        new DDAlertDialog.Builder(mActivity)
                .setMessage("是否将\"" + info.getUserProfile().getNickName() + "\"移除黑名单?")
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        // The SDK call takes a list of IDs; only the tapped user is sent.
                        List<String> sendList = new ArrayList<>();
                        sendList.add(info.getUserID());
                        V2TIMManager.getFriendshipManager().deleteFromBlackList(sendList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                                ToastUtils.showShort("取消黑名单成功");
                                if (v2TIMFriendOperationResults != null) {
                                    // The user ID in each returned result drives the removal, not
                                    // the tapped position. The row is found again by ID even if
                                    // the list shifted while the request was in flight.
                                    for (V2TIMFriendOperationResult res : v2TIMFriendOperationResults) {
                                        if (res != null) {
                                            removeFromList(res.getUserID());
                                            BlackManager.getInstance().remove(res.getUserID());
                                        }

                                    }
                                }
                                // Once the last entry is gone, the page switches to state 1005,
                                // the same state used for an empty initial load.
                                if (blackList != null && blackList.size() == 0) {
                                    setPageState(1005);
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtils.showShort("取消黑名单失败");
                            }
                        });
                    }
                }).show();
    }

    public static BlackListFragment newInstance() {
        return new BlackListFragment();
    }

    private static class BlackListAdapter extends BaseQuickAdapter<V2TIMFriendInfo, BaseViewHolder> {
        public BlackListAdapter(@Nullable List<V2TIMFriendInfo> data) {
            super(R.layout.chat_item_black_list, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, V2TIMFriendInfo item) {
            // A row whose entry or profile is null is left unbound.
            if (item == null || item.getUserProfile() == null) {
                return;
            }
            holder.setText(R.id.member_name, item.getUserProfile().getNickName());
            GlideImageLoader.bindImage(mContext, item.getUserProfile().getFaceUrl(), holder.getView(R.id.member_icon));
            // Registers the avatar as a child click target, so avatar taps reach the
            // OnItemChildClickListener set in setupAdapter.
            holder.addOnClickListener(R.id.member_icon);
        }
    }

    /**
     * Searches linearly for the first entry with a matching user ID, removes only that entry, and
     * notifies the adapter at that exact index. A null list, a null adapter or an empty ID makes
     * this a no-op.
     */
    private void removeFromList(String buin) {
        if (blackList == null || adapter == null || StringUtils.isEmpty(buin)) {
            return;
        }

        for (int i = 0; i < blackList.size(); ++i) {
            V2TIMFriendInfo info = blackList.get(i);
            if (info != null && TextUtils.equals(info.getUserID(), buin)) {
                blackList.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
    }
}
