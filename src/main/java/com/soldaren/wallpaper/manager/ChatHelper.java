/*
 * Opens IM chats for the app's logged-in user. Before a group chat, `checkJoinGroup` asks the
 * server whether the user was kicked, then runs `loginIM`. `loginIM` syncs the user's profile to
 * the IM server, requests a userSig, logs in to the chat service, and then sets up unread counts
 * and the avatar in `initAfterLogin`. Profile syncs are skipped for ids already in
 * `syncedUserIds`. That set is kept in memory and also persisted through the data manager as a
 * comma-joined string. `chatC2C` shows a shared loading dialog while it syncs the peer's profile,
 * then opens the one-to-one chat.
 */
package com.soldaren.wallpaper.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.TIMUtils;
import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.melnodex.componentbase.chat.config.ICirclesInfoListener;
import com.melnodex.componentbase.chat.service.ILoginCallBack;
import com.melnodex.componentbase.chat.service.IUnreadMessageWatcher;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.IMRetData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.push.PushHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ChatHelper {
    private final static String logTag = "ChatHelper";
    private ProgressDialog progressDialog = null;
    /**
     * Holds suids as decimal strings. The constructor seeds it from the persisted string, and
     * `addSyncedUserId` extends it after each successful sync.
     */
    private final Set<String> syncedUserIds = new HashSet<>(); // 已经同步过用户信息的userId
    /**
     * Overwritten by each successful `chatC2C` with the peer's suid, name and picture URL. It is
     * static and read nowhere in this class.
     */
    public static UserData sOpenUserData = null;

    /**
     * Holder idiom: the JVM creates the single instance the first time `getInstance` touches this
     * class, and class initialisation is thread-safe.
     */
    private static class ChatHelperHolder {
        private static final ChatHelper instance = new ChatHelper();
    }


    public static ChatHelper getInstance() {
        return ChatHelperHolder.instance;
    }

    /**
     * Restores the synced ids, so a profile synced in an earlier run is not sent again. For
     * example, the stored string "12,34" gives the set {"12","34"}.
     */
    private ChatHelper() {
        String checkedIMIds = AppDepend.Ins.provideDataManager().getCheckedIMIds();
        if (!StringUtils.isEmpty(checkedIMIds)) {
            DDLog.d(logTag, "checkedIMIdsStr: " + checkedIMIds);
            syncedUserIds.addAll(Arrays.asList(checkedIMIds.split(",")));
        }
    }

    /**
     * The in-memory set updates at once, so later checks pass immediately. The persisted string is
     * updated afterwards on the disk IO executor.
     */
    private void addSyncedUserId(String userId) {
        DDLog.d(logTag, "addSyncedUserIds: " + userId);
        syncedUserIds.add(userId);
        // Reads the current stored string and appends to it rather than rebuilding from the set.
        // For example, stored "12" plus 34 becomes "12,34", and an empty store becomes just "34".
        AppExecutors.getInstance().diskIO().execute(() -> {
            AppDepend app = AppDepend.Ins;
            String checkedIMIds = app.provideDataManager().getCheckedIMIds();
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isEmpty(checkedIMIds)) {
                sb.append(userId);
            } else {
                sb.append(checkedIMIds);
                sb.append(",");
                sb.append(userId);
            }
            app.provideDataManager().setCheckedIMIds(sb.toString());
        });
    }

    /**
     * Reuses one dialog across calls and does nothing for a destroyed activity. The dialog is
     * cancelable, so the user can dismiss it with back.
     */
    private void showLoading(Activity activity) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("加载中，请稍候...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Clears the field so the next `showLoading` builds a dialog bound to whichever activity it is
     * given.
     */
    private void dismissLoading() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Runs only from the IM login success callback. It zeroes the offline unread count, hands the
     * push token to the chat SDK, starts watching unread counts, and pushes an avatar URL built
     * from picture, level, VIP flag and head pendant.
     */
    private void initAfterLogin() {
        MessageManager.getInstance().setUnreadIMOfflineMessageCount(0);
        PushHelper.setPushTokenToTIM();
        registerUnreadWatcher();

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData != null) {
            // 同步头像到聊天
            String userFaceUrl = TIMUtils.getFaceUrl(userData.getPic(), userData.getLevel(), userData.isVip(),
                    userData.getHeadPendant());
            ChatComponent.Ins.service().setUserPic(userFaceUrl);
        }
    }

    /**
     * Each unread change stores the count in `MessageManager` and broadcasts
     * `event_user_message_changed` with a bundle that carries the fixed value 106.
     */
    private void registerUnreadWatcher() {
        ChatComponent.Ins.service().setUnreadMessageWatcher(new IUnreadMessageWatcher() {
            @Override
            public void updateUnread(int count) {
                MessageManager.getInstance().setUnreadIMNewMessageCount(count);
                Bundle bundle = new Bundle();
                bundle.putInt("key_user_message_changed", 106);
                EventManager.getInstance().sendEvent("event_user_message_changed", bundle);
            }
        });
    }

    // 检查是否被踢出群聊，未被踢出则登录IM
    public void checkJoinGroup(String imId, final IChatCheckListener listener) {
        checkKickedThenLoginIM(imId, listener);
    }

    /**
     * The response data is a JSON string. A true "kicked" flag reports an error, a false or absent
     * flag continues to `loginIM`, and a parse failure reports the exception message. With a null
     * listener the response is ignored and no login is attempted.
     */
    private void checkKickedThenLoginIM(String imId, IChatCheckListener checkListener) {
        AppDepend.Ins.provideDataManager().checkKicked(imId).enqueue(new HttpCallback<String>() {
            @Override
            public void onFail(String errMsg, int errorCode) {
                if (checkListener != null) {
                    checkListener.error(errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                if (checkListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        boolean kickSuc = JsonUtils.getBoolean(jsonObject, "kicked");
                        if (kickSuc) {
                            checkListener.error("您已被踢出群聊，如有疑问请联系客服解决");
                        } else {
                            loginIM(checkListener);
                        }
                    } catch (Exception e) {
                        checkListener.error(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Needs a positive `circlesId` or a non-empty `groupId`. For example, (0, "g1") is sent, but
     * (0, "") fails at once. A success response with no data is reported as an error.
     */
    public void getCirclesInfo(int circlesId, final String groupId, final ICirclesInfoListener callback) {
        if (circlesId <= 0 && StringUtils.isEmpty(groupId)) {
            if (callback != null) {
                callback.error("群聊id为空");
            }
            return;
        }
        AppDepend.Ins.provideDataManager().getCirclesTagDetail(circlesId, groupId).enqueue(new HttpCallback<CirclesData>() {
            @Override
            public void onFail(String errMsg, int errorCode) {
                if (callback != null) {
                    callback.error(errMsg);
                }
            }

            @Override
            public void onSuccess(ApiResponse<CirclesData> response) {
                CirclesData circlesData = response.getData();
                if (circlesData != null) {
                    if (callback != null) {
                        callback.success(circlesData);
                    }
                } else {
                    if (callback != null) {
                        callback.error("获取圈子信息失败");
                    }
                }
            }
        });
    }

    /**
     * A null listener makes this a no-op. `init` runs on every call, before the login check. An
     * already logged-in session calls `work` straight away without syncing. Otherwise it needs a
     * cached user with suid > 0, or it reports an error.
     */
    public void loginIM(final IChatCheckListener listener) {
        if (listener == null) {
            return;
        }

        ChatComponent.Ins.service().init();

        if (ChatComponent.Ins.service().isLogin()) {
            listener.work();
            return;
        }
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData != null && userData.getSuid() > 0) {
            // 登录IM前先把本用户的信息同步到IM服务器
            final int suid = userData.getSuid();
            // Runs only after the profile sync succeeds and then fetches the userSig. A sync
            // failure reaches the caller as a generic network message, not the sync's own message.
            IChatCheckListener syncCallback = new IChatCheckListener() {
                @Override
                public void work() {
                    AppDepend.Ins.provideDataManager().genIMUserSig(suid).enqueue(new HttpCallback<String>() {
                        @Override
                        public void onFail(String errMsg, int errorCode) {
                            listener.error("网络请求失败~");
                        }

                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            IMRetData imRetData = GsonUtils.jsonToBean(response.getData(), IMRetData.class); // 后台返回用于登录IM的userSig
                            if (imRetData == null) {
                                listener.error("数据解析异常~");
                                return;
                            }
                            String userSig = imRetData.getUserSig();
                            // Requires both the success flag and a non-empty userSig. The login
                            // uses the `tencentId` returned alongside them, not the suid.
                            if (imRetData.isSuccess() && !StringUtils.isEmpty(userSig)) {
                                ChatComponent.Ins.service().login(imRetData.getTencentId(), userSig, new ILoginCallBack() {
                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {
                                        listener.error(errMsg);
                                    }

                                    @Override
                                    public void onSuccess(Object data) {
                                        // Setup happens before `work`, so the watcher and avatar
                                        // are in place when the caller continues into chat.
                                        initAfterLogin();
                                        listener.work();
                                    }
                                });
                            } else {
                                listener.error(imRetData.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void error(String msg) {
                    listener.error("网络请求失败~");
                }
            };
            syncUserInfo2TIM(suid, userData.getName(), userData.getPicurl(), syncCallback);
        } else {
            listener.error("检查是否登入");
        }
    }

    /**
     * Does nothing when the listener is null. Cached ids pass immediately with no request, and
     * only a response whose success flag is set records the id.
     */
    public void syncUserInfo2TIM(int suid, String nickName, String headUrl, IChatCheckListener listener) {
        if (listener == null) {
            return;
        }
        // 已经同步过userInfo的用户直接放行
        if (syncedUserIds.contains(String.valueOf(suid))) {
            listener.work();
            return;
        }

        AppDepend.Ins.provideDataManager().setIMUserInfo(suid, nickName, headUrl).enqueue(new HttpCallback<String>() {
            @Override
            public void onFail(String errMsg, int errorCode) {
                listener.error("网络请求失败~");
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                IMRetData imRetData = GsonUtils.jsonToBean(response.getData(), IMRetData.class);
                if (imRetData == null) {
                    listener.error("数据解析异常~");
                    return;
                }
                if (imRetData.isSuccess()) {
                    // 记录已同步的用户
                    addSyncedUserId(String.valueOf(suid));
                    listener.work();
                } else {
                    listener.error(imRetData.getMessage());
                }
            }
        });
    }

    /**
     * Ignores suid <= 0 or a destroyed activity. If the app user is not logged in, it opens the
     * login screen instead. The suid passed in identifies the chat peer, whose profile is synced
     * and whose IM id comes from `TIMUtils.getTimId`.
     */
    public void chatC2C(Activity activity, int suid, String nickName, String headUrl) {
        if (suid <= 0 || ActivityUtils.isDestroy(activity)) {
            return;
        }
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(activity);
        } else {
            showLoading(activity);
            syncUserInfo2TIM(suid, nickName, headUrl, new IChatCheckListener() {
                @Override
                public void error(String msg) {
                    // For a destroyed activity, the dialog reference is dropped without `dismiss`,
                    // so the next `showLoading` creates a fresh dialog. Toasts and navigation are
                    // skipped.
                    if (ActivityUtils.isDestroy(activity)) {
                        getInstance().progressDialog = null;
                        return;
                    }
                    getInstance().dismissLoading();
                    ToastUtils.showShort(msg);
                }

                @Override
                public void work() {
                    if (ActivityUtils.isDestroy(activity)) {
                        getInstance().progressDialog = null;
                        return;
                    }
                    getInstance().dismissLoading();

                    String timId = TIMUtils.getTimId(suid);
                    ChatComponent.Ins.service().chatC2C(timId, nickName);
                    UserData userData = new UserData();
                    userData.setSuid(suid);
                    userData.setName(nickName);
                    userData.setPicurl(headUrl);
                    sOpenUserData = userData;
                }
            });
        }
    }

    public void chatGroup(Activity activity, CirclesData circlesData) {
        if (circlesData == null || ActivityUtils.isDestroy(activity)) {
            return;
        }
        // Passes the circle id, group id and name taken from the circle record.
        ChatComponent.Ins.service().chatGroup(circlesData.getId(), circlesData.getGroupId(), circlesData.getName());
    }

    /**
     * 只有群聊id时打开群聊，圈子信息由群聊id查询
     */
    public void chatGroup(Activity activity, String groupId, String groupName) {
        if (StringUtils.isEmpty(groupId) || ActivityUtils.isDestroy(activity)) {
            return;
        }
        // Circle id 0 is passed because only the group id is known here.
        ChatComponent.Ins.service().chatGroup(0, groupId, groupName);
    }
}
