/*
 * Implements IChatService over the Tencent IM SDK and TUIKit. It initialises TUIKit once, adds a
 * new-message listener and an unread-count watcher, handles login and logout, opens chat screens
 * and forwards black-list calls to BlackManager. Activity start and stop callbacks keep a
 * started-activity count and a weak reference to the latest activity. The count decides when to
 * switch offline push between foreground and background, and both are used to skip notifications
 * for the conversation that is on screen. logout resets shared managers and un-initialises TUIKit,
 * so init can run again in a later session.
 */
package com.soldaren.component.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.chat.service.IChatService;
import com.melnodex.componentbase.chat.service.ILoginCallBack;
import com.melnodex.componentbase.chat.service.IUnreadMessageWatcher;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.component.chat.help.ConfigHelper;
import com.soldaren.component.chat.ui.BlackListActivity;
import com.soldaren.component.chat.ui.ChatActivity;
import com.soldaren.component.chat.ui.ChatFragment;
import com.soldaren.component.chat.ui.ConversationFragment;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatService implements IChatService {
    private static final String TAG = ChatService.class.getSimpleName();
    /**
     * Weak so that the service does not keep a finished activity in memory; get() may return null
     * once it is collected.
     */
    private WeakReference<Activity> foregroundActivity;
    private IUnreadMessageWatcher unreadMessageWatcher;
    /**
     * Number of started, not yet stopped, activities; 0 means the app is in the background.
     */
    private int startedCount = 0;
    /**
     * True when the last stopped activity was stopping for a configuration change, so the next
     * start is not treated as returning to the foreground.
     */
    private boolean changingConfigurations;

    private boolean initialized = false;
    private boolean initializing = false;

    private final IMEventListener imEventListener = new IMEventListener() {
        @Override
        public void onNewMessage(V2TIMMessage msg) {
            DDLog.d(TAG, "onNewMessage");

            // Posts a notification directly when the app is in the background, the message is null
            // or a group tips message, or no activity has started yet.
            if (startedCount == 0 || msg == null || msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS
                    || foregroundActivity == null) {
                MessageNotification.getInstance().notify(msg);
                return;
            }
            Activity activity = foregroundActivity.get();
            if (activity instanceof ChatActivity && !ActivityUtils.isDestroy(activity)) {
                // 正在与该用户\群进行会话，不需要通知
                if (TextUtils.equals(msg.getUserID(), ChatFragment.sGroupId)
                        || TextUtils.equals(msg.getGroupID(), ChatFragment.sGroupId)) {
                    return;
                }
            }

            MessageNotification.getInstance().notify(msg);
        }
    };

    /**
     * Forwards TUIKit's unread total to the external watcher; totals are dropped while no watcher
     * is set, for example after logout.
     */
    private final ConversationManagerKit.MessageUnreadWatcher conversationUnreadWatcher = new ConversationManagerKit.MessageUnreadWatcher() {
        @Override
        public void updateUnread(int total) {
            if (unreadMessageWatcher != null) {
                unreadMessageWatcher.updateUnread(total);
            }
        }
    };

    @Override
    public void blackHandle(String toUserID, boolean add) {
        if (add) {
            BlackManager.getInstance().addBlack(toUserID);
        } else {
            BlackManager.getInstance().deleteBlack(toUserID);
        }
    }

    @Override
    public void chatC2C(String userId, String userName) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(userId);
        chatInfo.setChatName(userName);
        chatInfo.setChatSrc("user_detail");
        Intent intent = new Intent(BaseApplication.getContext(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    @Override
    public void chatGroup(int circlesId, String groupId, String groupName) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
        chatInfo.setCirclesId(circlesId);
        chatInfo.setId(groupId);
        chatInfo.setChatName(groupName);
        chatInfo.setChatSrc("user_detail");
        Intent intent = new Intent(BaseApplication.getContext(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    @Override
    public Fragment getConversationFragment() {
        return new ConversationFragment();
    }

    @Override
    public void getUserInfo(String userIds) {
        if (TextUtils.isEmpty(userIds)) {
            return;
        }
        // Splits a comma-separated list, so "a,b" becomes a request for two users.
        final String[] s = userIds.split(",");
        ArrayList<String> userList = new ArrayList<>(Arrays.asList(s));

        V2TIMManager.getInstance().getUsersInfo(userList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {

            }
        });
    }

    @Override
    public void init() {
        try {
            // Guards against repeat calls; once it succeeds, only logout's callbacks reset
            // initialized.
            if (initializing || initialized) {
                return;
            }
            initializing = true;
            TUIKit.init(BaseApplication.getContext(),
                    1400404828, new ConfigHelper().getConfigs());
            TUIKit.addIMEventListener(imEventListener);
            // The listener and watcher are added after TUIKit.init, so they start receiving events
            // from the new session.
            ConversationManagerKit.getInstance().addUnreadWatcher(conversationUnreadWatcher);
            initialized = true;
            initializing = false;
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isLogin() {
        // True only when the SDK reports the logged-in state; logging in or logged out both give
        // false.
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    @Override
    public void login(String userId, String userSig, ILoginCallBack callBack) {
        TUIKit.login(userId, userSig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Every login attempt is recorded as an EVENT_TIM_LOGIN statistics event before
                // the caller's callback, which may be null, is notified.
                Map<String, String> params = new HashMap<>();
                params.put("status", "success");
                StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_TIM_LOGIN", params);
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Map<String, String> params = new HashMap<>();
                params.put("status", "error");
                params.put("error", "code: " + errCode + " desc: " + errMsg);
                StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_TIM_LOGIN", params);
                if (callBack != null) {
                    callBack.onError(module, errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void logout() {
        // Local state is cleared right away, before TUIKit confirms the logout, so unread updates
        // and black-list data from the old user stop at once.
        unreadMessageWatcher = null;
        BlackManager.getInstance().logout();
        ReceiveOptionManager.getInstance().clear();
        TUIKit.logout(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Both outcomes un-initialise TUIKit and reset initialized, so a later init call
                // runs the full setup again.
                TUIKit.unInit();
                initialized = false;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                TUIKit.unInit();
                initialized = false;
            }
        });
    }

    @Override
    public void muteMember(String groupId, String account, long mute) {
        // The null callback means the mute result is not reported back.
        GroupChatManagerKit.getInstance().getProvider().muteGroupMember(groupId, account, mute, null);
    }

    @Override
    public void onAppActivityStarted(Activity activity) {
        foregroundActivity = new WeakReference<>(activity);
        startedCount++;
        // Example: opening the first activity gives a count of 1 with the flag false, so
        // doForeground runs. After a rotation, the old instance stops with the flag set, and the
        // new one starts at count 1 without calling doForeground.
        if (startedCount == 1 && !changingConfigurations) {
            DDLog.i(TAG, "application enter foreground");
            V2TIMManager.getOfflinePushManager().doForeground(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    DDLog.i(TAG, "doForeground success");
                }

                @Override
                public void onError(int errorCode, String desc) {
                    DDLog.e(TAG, "doForeground err = " + errorCode + ", desc = " + desc);
                }
            });
        }
        // Reset after each start, so the flag only covers the stop that came directly before it.
        changingConfigurations = false;
    }

    @Override
    public void onAppActivityStopped(Activity activity) {
        startedCount--;
        // The last started activity has stopped and is not being recreated for a configuration
        // change. The current unread total is passed to doBackground.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            DDLog.i(TAG, "application enter background");
            // The current unread total is handed to the push service when the app goes to the
            // background.
            int timUnRead = ConversationManagerKit.getInstance().getUnreadTotal();
            V2TIMManager.getOfflinePushManager().doBackground(timUnRead, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    DDLog.i(TAG, "doBackground success");
                }

                @Override
                public void onError(int errCode, String desc) {
                    DDLog.e(TAG, "doBackground err = " + errCode + ", desc = " + desc);
                }
            });
        }
        // Remembered for the next onAppActivityStarted call to decide whether a return to the
        // foreground is real.
        changingConfigurations = activity.isChangingConfigurations();
    }

    @Override
    public void openBlackManager(Context context) {
        BlackListActivity.start(context);
    }

    @Override
    public Object parseOfflineMessage(Intent intent) {
        return OfflineMessageDispatcher.parseOfflineMessage(intent);
    }

    @Override
    public void reInviteJoinGroup(Activity context, String groupId, int circlesId, int circlesType, String name) {
        new ChatHelper().inviteJoinGroup(context, groupId, circlesId, circlesType, name);
    }

    @Override
    public boolean redirect(Object extra) {
        if (extra instanceof OfflineMessageBean) {
            // Only OfflineMessageBean extras are redirected; any other object, including null,
            // returns false.
            return OfflineMessageDispatcher.redirect((OfflineMessageBean) extra);
        }
        return false;
    }

    @Override
    public void setGroupMemberRole(String groupId, String account, int role) {
        GroupMemberInfo info = new GroupMemberInfo();
        // Only the account is set on the member info; the role is passed separately to the
        // provider.
        info.setAccount(account);
        GroupChatManagerKit.getInstance().getProvider().setGroupMemberRole(groupId, info, role, null);
    }

    @Override
    public void setOfflinePushConfig(long buzId, String thirdToken) {
        DDLog.i(TAG, "setOfflinePushConfig buzid: " + buzId + " third token：" + thirdToken);
        // Registers the business ID and third-party push token with the SDK so it can route
        // offline pushes for this device.
        V2TIMOfflinePushConfig config = new V2TIMOfflinePushConfig(buzId, thirdToken);
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                DDLog.d(TAG, "setOfflinePushToken err code = " + code);
            }

            @Override
            public void onSuccess() {
                DDLog.d(TAG, "setOfflinePushToken success");
            }
        });
    }

    @Override
    public void setUnreadMessageWatcher(IUnreadMessageWatcher watcher) {
        unreadMessageWatcher = watcher;
    }

    @Override
    public void setUserPic(String avatar) {
        // Empty avatars are ignored, so an existing face URL is never cleared through this method.
        if (StringUtils.isEmpty(avatar)) {
            return;
        }
        // 设置头像
        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
        v2TIMUserFullInfo.setFaceUrl(avatar);
        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                DDLog.i(TAG, "setSelfInfo success");
            }

            @Override
            public void onError(int code, String desc) {
                DDLog.e(TAG, "setSelfInfo err code = " + code + ", desc = " + desc);
            }
        });
    }
}
