/*
 * Shows a logged-in user's message center: a single row of category tiles above a chat
 * conversation list, with one category's message list opened in a second container on tap. A
 * static weak reference exposes the live instance to other code, and an event-bus subscription
 * clears a tile's new-message flag when an "event_user_message_changed" event names its type.
 * `pageType` tracks whether a category is open. The back key and the title back button share one
 * handler that closes the open category first and finishes the activity only from the main page.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.componentbase.chat.ChatComponent;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.MessageHeadGridAdapter;
import com.soldaren.wallpaper.model.MessageHeadData;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@StatisticsPage(value = "消息中心")
public class UserMessageV2Activity extends BaseActivity implements Observer {
    /**
     * Weak so this static handle does not keep a finished activity alive; set in onCreate and
     * cleared in onDestroy.
     */
    private static WeakReference<UserMessageV2Activity> instanceRef;
    private MessagePage pageType = MessagePage.Main;

    private TextView titleView;
    private ImageView backView;
    private FrameLayout otherContainer;
    private MessageHeadGridAdapter headAdapter;
    private List<MessageHeadData> headDataList;
    private int userId; // 当前登录用户id

    /**
     * Returns null before any onCreate, after onDestroy, or once the referent has been collected.
     */
    public static UserMessageV2Activity getInstance() {
        return instanceRef == null ? null : instanceRef.get();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserMessageV2Activity.class));
    }

    public boolean isMainPageType() {
        return pageType == MessagePage.Main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_user_message_v2);

        // Set before the login check, so a not-logged-in launch is briefly visible here until
        // onDestroy clears it.
        instanceRef = new WeakReference<>(this);

        // Without a login there is no user id for the category fragments, so the activity closes
        // before views, listeners or the event subscription are set up.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            ToastUtils.showShort("还没有登录！");
            finish();
            return;
        }

        userId = WallpaperLoginUtils.getInstance().getUserId();

        initViews();
        bindListeners();

        EventManager.getInstance().registerEvent("event_user_message_changed", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instanceRef != null) {
            instanceRef.clear();
            instanceRef = null;
        }
        EventManager.getInstance().unregisterEvent("event_user_message_changed", this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routed through the back button's click handler so the hardware key follows the same
            // two-step rule: close an open category, else finish. If views were never initialised,
            // the default key handling applies.
            if (backView != null) {
                backView.performClick();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    enum MessagePage {
        Main("消息中心"),
        Fans("新增粉丝"),
        Praise("收到的赞"),
        Share("分享我的"),
        System("系统通知");

        public String label;

        MessagePage(String label) {
            this.label = label;
        }
    }

    /**
     * Finds the first tile whose messageType matches and sets its hasNew flag to false, then
     * pushes the whole list back to the adapter so the grid redraws. For an unknown type, for
     * example 0, no tile matches and nothing happens.
     */
    public void showDotView(int messageType) {
        for (MessageHeadData data : headDataList) {
            if (data.messageType == messageType) {
                data.hasNew = false;
                if (headAdapter != null) {
                    headAdapter.setNewData(headDataList);
                }
                return;
            }
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        if (arg.getEventName().equalsIgnoreCase("event_user_message_changed")) {
            if (arg.getBundle() == null) {
                return;
            }
            // Bundle.getInt yields 0 when the key is missing, and no tile uses type 0, so such an
            // event changes nothing.
            showDotView(arg.getBundle().getInt("key_user_message_changed"));
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.title_name_tv);
        backView = findViewById(R.id.title_back_iv);
        otherContainer = findViewById(R.id.other_container);

        // Runs after titleView is found, so the title shows the main label from the start.
        setPageType(MessagePage.Main);

        headDataList = new ArrayList<>();
        // Types are 100, 101, 103 and 104; each tile's initial new-message flag comes from the
        // message manager at creation time.
        headDataList.add(new MessageHeadData(100, MessagePage.Fans.label, R.drawable.wallpaperdd_icon_message_page_new_fans, MessageManager.getInstance().hasFollowNewMessage()));
        headDataList.add(new MessageHeadData(101, MessagePage.Praise.label, R.drawable.wallpaperdd_icon_message_page_praise, MessageManager.getInstance().hasPraiseNewMessage()));
        headDataList.add(new MessageHeadData(103, MessagePage.Share.label, R.drawable.wallpaperdd_icon_message_page_share, MessageManager.getInstance().hasShareNewMessage()));
        headDataList.add(new MessageHeadData(104, MessagePage.System.label, R.drawable.wallpaperdd_icon_message_page_system, MessageManager.getInstance().hasSystemNewMessage()));

        RecyclerView recyclerView = findViewById(R.id.message_rv);
        // Span count equals the tile count, so the four tiles sit in one row of four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, headDataList.size()));
        headAdapter = new MessageHeadGridAdapter(headDataList);
        recyclerView.setAdapter(headAdapter);

        // The conversation fragment is fetched twice; when it is null the content area stays
        // empty.
        if (ChatComponent.Ins.service().getConversationFragment() != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_fl, ChatComponent.Ins.service().getConversationFragment())
                    .commitAllowingStateLoss();
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(view -> {
            // The category fragment is removed from the manager and its views are cleared.
            if (pageType != MessagePage.Main) {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.other_container);
                if (current != null) {
                    getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
                }
                otherContainer.removeAllViews();
                setPageType(MessagePage.Main);
            } else {
                finish();
            }
        });

        headAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tiles are matched by their display label, not by messageType, so a tile's name
                // must equal one of the enum labels to open anything.
                if (position < headDataList.size()) {
                    MessageHeadData data = headDataList.get(position);
                    if (data == null || data.name == null) {
                        return;
                    }
                    if (data.name.equals(MessagePage.Fans.label)) {
                        StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_MESSAGE_CENTER_FANS_CLICK");
                        setPageType(MessagePage.Fans);
                        showFragment(UserMessageFollowFragment.newInstance(userId, MessagePage.Fans.label));
                    } else if (data.name.equals(MessagePage.Praise.label)) {
                        StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_MESSAGE_CENTER_PRAISE_CLICK");
                        setPageType(MessagePage.Praise);
                        // The type passed here (101, 103, 104 below) matches the messageType of
                        // the tile with the same label.
                        showFragment(UserMessageFragment.newInstance(101, userId, MessagePage.Praise.label));
                    } else if (data.name.equals(MessagePage.Share.label)) {
                        StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_MESSAGE_CENTER_SHARE_CLICK");
                        setPageType(MessagePage.Share);
                        showFragment(UserMessageFragment.newInstance(103, userId, MessagePage.Share.label));
                    } else if (data.name.equals(MessagePage.System.label)) {
                        StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_MESSAGE_CENTER_SYSTEM_CLICK");
                        setPageType(MessagePage.System);
                        // The title bar still shows the System enum label through setPageType;
                        // this string is only what the fragment receives.
                        showFragment(UserMessageFragment.newInstance(104, userId, "系统消息"));
                    }
                }
            }
        });
    }

    /**
     * Stores the page and, when the title view exists and the label is non-empty, shows the label
     * as the title.
     */
    private void setPageType(MessagePage page) {
        pageType = page;
        if (titleView != null && !StringUtils.isEmpty(pageType.label)) {
            titleView.setText(pageType.label);
        }
    }

    /**
     * replace keeps one category fragment in the container at a time; commitAllowingStateLoss lets
     * this run even after state has been saved.
     */
    private void showFragment(Fragment f) {
        if (f != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.other_container, f).commitAllowingStateLoss();
        }
    }
}
