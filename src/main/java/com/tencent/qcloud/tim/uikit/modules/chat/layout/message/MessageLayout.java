package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：最新的在底部，滑到顶部时加载更早的消息
 */
public class MessageLayout extends MessageLayoutUI {

    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreHandler mHandler;

    public MessageLayout(Context context) {
        super(context);
        init();
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), VERTICAL, false);
        setLayoutManager(layoutManager);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && mHandler != null
                        && layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                        && layoutManager.getItemCount() > 1) {
                    mHandler.loadMore();
                }
            }
        });
    }

    public void setAdapter(MessageListAdapter adapter) {
        super.setAdapter(adapter);
        adapter.setMessageLayout(this);
        adapter.setOnItemClickListener(mOnItemClickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (getAdapter() instanceof MessageListAdapter) {
            ((MessageListAdapter) getAdapter()).setOnItemClickListener(listener);
        }
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        mHandler = handler;
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    /**
     * The long-press menu of a message: text can be copied. index is the message's place in the
     * list (the adapter position less its header row).
     */
    public void showItemPopMenu(final int index, final MessageInfo messageInfo, View view) {
        if (messageInfo == null || !(messageInfo.getExtra() instanceof String)) {
            return;
        }
        final List<PopMenuAction> actions = new ArrayList<>();
        PopMenuAction copy = new PopMenuAction();
        copy.setActionName("复制");
        copy.setActionClickListener((position, data) -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("message", (String) ((MessageInfo) data).getExtra()));
                ToastUtils.showShort("已复制");
            }
        });
        actions.add(copy);

        ListView listView = new ListView(getContext());
        PopDialogAdapter adapter = new PopDialogAdapter();
        listView.setAdapter(adapter);
        adapter.setDataSource(actions);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        final PopupWindow popupWindow = PopWindowUtil.popupWindow(listView, this, 0, location[1]);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            PopMenuAction action = actions.get(position);
            if (action.getActionClickListener() != null) {
                action.getActionClickListener().onActionClick(index, messageInfo);
            }
            popupWindow.dismiss();
        });
    }

    public interface OnLoadMoreHandler {
        void loadMore();
    }

    public interface OnItemClickListener {
        /** 点击消息前检查登录，未登录时返回 false */
        boolean onCheckLogin();

        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, UserData userData);

        void onUserVipClick();

        void onUserLevelClick(int level);

        void onUserIconLongClick(View view, int position, MessageInfo messageInfo);

        void onShareGroupClick(View view, int position, MessageInfo messageInfo, CirclesData circlesData);

        void onSharePostClick(View view, int position, MessageInfo messageInfo, PostData postData);

        void onShareGoodsClick(View view, int position, MessageInfo messageInfo, GoodsData goodsData);

        void onInviteJoinGroup(View view, int position, MessageInfo messageInfo, CirclesData circlesData);

        void onShareMediaClick(View view, int position, MessageInfo messageInfo, MediaData mediaData);

        void onSetWallpaper(View view, int position, MessageInfo messageInfo);

        void onSetWallpaper(View view, int position, MessageInfo messageInfo, MediaData mediaData);
    }
}
