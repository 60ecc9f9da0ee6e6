/*
 * Shows the chat conversation list in a fragment. Once the view exists it shows a loading state
 * and checks the chat login; only when that check succeeds does it start loading the blacklist,
 * wire the list's click and long-press handlers and load conversations. One load callback serves
 * both the first load and pull-to-refresh: it stops the spinner and switches the state layout
 * between failed, empty and content views, and a provider watcher then keeps that state in step
 * with later list-size changes. A long press rebuilds a popup menu, relabels its entries from the
 * item's current state and highlights the row while the popup is open. onDestroyView releases
 * views, listeners and provider hooks, and the callbacks check stateLayout for null so results
 * that arrive after that are ignored.
 */
package com.soldaren.component.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.RefreshWrapper;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.component.chat.App;
import com.soldaren.component.chat.BlackManager;
import com.soldaren.component.chat.help.ConversationLayoutHelper;
import com.tencent.qcloud.tim.uikit.R;
import com.soldaren.common.ui.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends BaseFragment {
    /**
     * Inflated in onCreateView and cleared in onDestroyView; it is both the lookup root for child
     * views and the anchor the popup menu is shown against.
     */
    private View rootView;
    private ConversationLayout conversationLayout;
    private StateLayout stateLayout;
    private RefreshWrapper refreshWrapper;
    private ListView popMenuListView;
    private PopDialogAdapter popDialogAdapter;
    private PopupWindow popMenuWindow;
    /**
     * Reused list that buildPopMenuActions clears and refills on every long press, so entries
     * never accumulate across presses.
     */
    private List<PopMenuAction> popMenuActions;
    /**
     * Set from a successful load result; onDestroyView detaches its adapter and watcher so the
     * provider no longer calls back into this fragment.
     */
    private ConversationProvider conversationProvider;


    /////////////////////////////////////// init
    private void initView() {
        // 从布局文件中获取会话列表面板
        conversationLayout = rootView.findViewById(R.id.conversation_layout);

        // 初始化状态布局
        stateLayout = rootView.findViewById(R.id.state_layout);
        // Retrying after a failure reruns the whole login check, not just the list load.
        stateLayout.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginAndLoad();
            }
        });

        // 初始化下拉刷新
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.list_srl);
        refreshWrapper = new RefreshWrapper(swipeRefreshLayout);
        refreshWrapper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses the shared load callback, which is what stops the refresh
                // indicator on both success and error.
                conversationLayout.loadConversation(conversationCallBack);
            }
        });

        // Runs last, after the state layout and refresh wrapper exist, because the login callbacks
        // touch both.
        checkLoginAndLoad();
    }


    /**
     * 初始化会话列表
     * <p>
     * 在IM登录检查通过后调用
     */
    private void initConversationList() {
        // 会话列表面板的默认UI和交互初始化
        conversationLayout.initDefault();

        // 自定义会话列表样式
        ConversationLayoutHelper.customizeConversation(conversationLayout);

        // 会话列表项的点击监听
        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                // Position 0 never opens a chat; the long-press handler below also skips it.
                if (position > 0) {
                    StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_CONVERSATION_LIST_CLICK");
                    openChatActivity(conversationInfo);
                }
            }
        });
        // 会话列表项的长按监听
        conversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                // 位置0不显示弹框
                if (position - 1 < 0) {
                    return;
                }
                // The index is shifted down by one before it reaches the menu, so the delete
                // action receives position - 1; a long press at position 3 passes 2.
                showPopMenuForItem(view, position - 1, conversationInfo);
            }
        });

        // 加载会话数据
        conversationLayout.loadConversation(conversationCallBack);
    }

    /**
     * Rebuilds the menu in a fixed order: pin, blacklist (only when isGroup is false), then
     * delete. Every label starts at its default text, and showPopMenu relabels the entries
     * afterwards from the item's state.
     */
    private void buildPopMenuActions(boolean isGroup) {
        if (popMenuActions == null) {
            popMenuActions = new ArrayList<>();
        } else {
            popMenuActions.clear();
        }

        // 置顶聊天
        PopMenuAction action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_top));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_CONVERSATION_MENU_CLICK", "置顶聊天");
                // data is the ConversationInfo that showPopMenu hands to every action, so the cast
                // relies on that call path.
                conversationLayout.setConversationTop((ConversationInfo) data, new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // Only failures produce feedback here; a successful pin is silent in this
                        // fragment.
                        ToastUtil.toastLongMessage(module + ", Error code = " + errCode + ", desc = " + errMsg);
                    }
                });
            }
        });
        popMenuActions.add(action);

        // 加入黑名单
        if (!isGroup) {
            action = new PopMenuAction();
            action.setActionName(getResources().getString(R.string.add_black));
            action.setActionClickListener(new PopActionClickListener() {
                @Override
                public void onActionClick(int position, Object data) {
                    StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_CONVERSATION_MENU_CLICK", "加入黑名单");

                    // The same entry toggles membership: an id already on the blacklist is
                    // removed, otherwise it is added, which matches the quit_black relabelling
                    // done in showPopMenu.
                    if (data instanceof ConversationInfo) {
                        String id = ((ConversationInfo) data).getId();

                        if (BlackManager.getInstance().isAddedBlack(id)) {
                            BlackManager.getInstance().deleteBlack(id);
                        } else {
                            BlackManager.getInstance().addBlack(id);
                        }
                    }
                }
            });
            popMenuActions.add(action);
        }

        // 删除聊天
        action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_delete));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_CONVERSATION_MENU_CLICK", "删除该私信");
                // position is the index already shifted by one in the long-press handler.
                conversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        popMenuActions.add(action);
    }

    /**
     * Shows the loading view first, so the screen stays in loading until the login check reports
     * work or error.
     */
    private void checkLoginAndLoad() {
        if (stateLayout != null) {
            stateLayout.showLoadingView();
        }

        App.getConfig().config().checkTIMLogin(new IChatCheckListener() {
            @Override
            public void work() {
                // A null stateLayout means onDestroyView has run, so a late login result does
                // nothing.
                if (stateLayout != null) {
                    BlackManager.getInstance().loadBlackList();
                    initConversationList();
                }
            }

            @Override
            public void error(String msg) {
                if (stateLayout != null) {
                    // A failed login leaves the failed view up; tapping it calls this method
                    // again.
                    stateLayout.showFailedView();
                    ToastUtils.showLong(msg);
                }
            }
        });
    }

    /**
     * 长按会话列表项弹框
     */
    private void showPopMenu(final int position, final ConversationInfo conversationInfo, float x, float y) {
        // Actions are rebuilt on every press because group and one-to-one conversations get
        // different entries.
        buildPopMenuActions(conversationInfo.isGroup());

        if (popMenuActions == null || popMenuActions.size() == 0) {
            return;
        }
        // Each press inflates a fresh content view, list listener and adapter; nothing from the
        // previous popup is reused except the actions list.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        popMenuListView = contentView.findViewById(R.id.pop_menu_list);
        popMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes popMenuActions directly because that same list is the adapter's data
                // source.
                PopMenuAction action = popMenuActions.get(i);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(position, conversationInfo);
                }
                // The popup closes after any tap, including one on an entry with no listener.
                popMenuWindow.dismiss();
            }
        });

        // Only the labels change here; every entry keeps the click listener set in
        // buildPopMenuActions. A pinned item shows quit_chat_top, and for a one-to-one chat a
        // blacklisted id shows quit_black.
        for (int i = 0; i < popMenuActions.size(); ++i) {
            PopMenuAction action = popMenuActions.get(i);
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }

            // The blacklist label applies only to one-to-one conversations, matching the entry
            // that buildPopMenuActions adds only when isGroup is false.
            if (!conversationInfo.isGroup()) {
                if (BlackManager.getInstance().isAddedBlack(conversationInfo.getId())) {
                    if (action.getActionName().equals(getResources().getString(R.string.add_black))) {
                        action.setActionName(getResources().getString(R.string.quit_black));
                    }
                } else {
                    if (action.getActionName().equals(getResources().getString(R.string.quit_black))) {
                        action.setActionName(getResources().getString(R.string.add_black));
                    }
                }
            }

        }
        popDialogAdapter = new PopDialogAdapter();
        popMenuListView.setAdapter(popDialogAdapter);
        popDialogAdapter.setDataSource(popMenuActions);
        // x is always 0 from showPopMenuForItem, and y is the pressed row's vertical centre in
        // window coordinates.
        popMenuWindow = PopWindowUtil.popupWindow(contentView, rootView, (int) x, (int) y);
        // Flags the item and asks the adapter to recolour rows so the pressed one stands out while
        // the popup is open; the dismiss listener below clears the flag and recolours again.
        conversationInfo.setLongClick(true);
        if (conversationLayout != null && conversationLayout.getConversationList() != null
                && conversationLayout.getConversationList().getAdapter() != null) {
            conversationLayout.getConversationList().getAdapter().updateBackgroundColor();
        }
        popMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                conversationInfo.setLongClick(false);
                if (conversationLayout != null && conversationLayout.getConversationList() != null
                        && conversationLayout.getConversationList().getAdapter() != null) {
                    conversationLayout.getConversationList().getAdapter().updateBackgroundColor();
                }
            }
        });
    }

    /**
     * 打开聊天
     */
    private void openChatActivity(ConversationInfo conversationInfo) {
        // Type is 2 for a group and 1 for a one-to-one chat, as the comment below states.
        ChatInfo chatInfo = new ChatInfo();
        // 2: 群聊, 1: 单聊
        chatInfo.setType(conversationInfo.isGroup() ? 2 : 1);
        chatInfo.setId(conversationInfo.getId());
        chatInfo.setChatName(conversationInfo.getTitle());
        chatInfo.setChatSrc("conversation");

        Intent intent = new Intent(BaseApplication.getContext(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        // The activity is started from the application context, which is not an Activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    /**
     * 会话加载回调
     */
    private final IUIKitCallBack conversationCallBack = new IUIKitCallBack() {
        // Shared by the first load and pull-to-refresh; on error it stops refreshing and shows the
        // failed view, whose click handler retries from the login check.
        @Override
        public void onError(String module, int errCode, String errMsg) {
            if (refreshWrapper != null) {
                refreshWrapper.stopRefreshing();
            }

            if (stateLayout != null) {
                stateLayout.showFailedView();
            }
        }

        @Override
        public void onSuccess(Object data) {
            if (refreshWrapper != null) {
                refreshWrapper.stopRefreshing();
            }
            if (stateLayout != null) {
                // A null provider shows the empty view; otherwise the watcher is registered so
                // later size changes keep the state view in step.
                conversationProvider = (ConversationProvider) data;
                if (conversationProvider == null) {
                    stateLayout.showEmptyView();
                } else {
                    conversationProvider.setConversationWatcher(conversationWatcher);

                    // Whether the first result shows the empty view or the content view depends
                    // only on whether the provider's data source is empty.
                    if (ListUtils.isEmpty(conversationProvider.getDataSource())) {
                        stateLayout.showEmptyView();
                    } else {
                        stateLayout.showContentView();
                    }
                }
            }
        }
    };

    /**
     * After the first load this decides the state: size 0 shows the empty view and any positive
     * size shows the content view.
     */
    private final ConversationProvider.ConversationWatcher conversationWatcher = new ConversationProvider.ConversationWatcher() {
        @Override
        public void update(int size) {
            if (stateLayout != null) {
                if (size > 0) {
                    stateLayout.showContentView();
                } else {
                    stateLayout.showEmptyView();
                }
            }
        }
    };

    /**
     * Places the popup at the vertical centre of the pressed row; a row whose top is at 400 in the
     * window and whose height is 120 gives y = 460, while x stays 0.
     */
    private void showPopMenuForItem(View view, int position, ConversationInfo conversationInfo) {
        int x = 0;
        int y = 0;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        y = location[1] + view.getHeight() / 2;
        showPopMenu(position, conversationInfo, x, y);
    }

    /////////////////////////////////////// lifeCycle

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because initView and the popup anchor both depend on it.
        rootView = inflater.inflate(R.layout.chat_fragment_conversation, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run after onCreateView, since every lookup goes through rootView.
        this.initView();
    }

    @Override
    public void onDestroyView() {
        // Clearing stateLayout here is what turns pending login, load and watcher callbacks into
        // no-ops.
        super.onDestroyView();

        rootView = null;
        stateLayout = null;
        popMenuListView = null;

        // Dismissing here runs the popup's dismiss listener, which clears the row's long-press
        // flag.
        if (popMenuWindow != null) {
            popMenuWindow.dismiss();
            popMenuWindow = null;
        }

        if (refreshWrapper != null) {
            refreshWrapper.release();
            refreshWrapper = null;
        }

        if (popDialogAdapter != null) {
            popDialogAdapter.release();
            popDialogAdapter = null;
        }

        if (conversationProvider != null) {
            // Detaches the provider's adapter and watcher before dropping the reference, so later
            // updates no longer reach this fragment's views.
            conversationProvider.attachAdapter(null);
            conversationProvider.setConversationWatcher(null);
            conversationProvider = null;
        }

        if (conversationLayout != null) {
            ConversationListLayout layout = conversationLayout.getConversationList();
            if (layout != null) {
                // Removes the click listeners set in initConversationList, since they call back
                // into this fragment.
                layout.setOnItemClickListener(null);
                layout.setOnItemLongClickListener(null);
            }

            conversationLayout = null;
        }

        // The list is cleared and set to null; buildPopMenuActions creates a new one on the next
        // long press.
        if (popMenuActions != null) {
            popMenuActions.clear();
            popMenuActions = null;
        }
    }
}
