package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.melnodex.componentbase.chat.service.IUnreadMessageWatcher;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.UserData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChatHelper {
    private static final String TAG = "ChatHelper";

    private ProgressDialog loginDialog;
    private Set<String> checkedUserIds = new HashSet<>();

    public static ChatHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void closeLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            ProgressDialog dialog = loginDialog;
            loginDialog = null;
            dialog.dismiss();
        }
    }

    public void loginIM(final IChatCheckListener listener) {
        if (listener == null) {
            return;
        }

        ChatComponent.Ins.service().init();
        if (ChatComponent.Ins.service().isLogin()) {
            listener.work();
        } else {
            UserData data = WallpaperLoginUtils.getInstance().getUserData();
            if (data != null && data.getSuid() > 0) {
                final int userId = data.getSuid();
                AppExecutors.getInstance().networkIO().execute(
                        () -> setUserInfo(userId, data.getName(), data.getPicurl(),
                                new IMLoginCheckCallback(this, userId, listener)));
            } else {
                listener.error("检查是否登入");
            }
        }
    }

    public void setUserInfo(final int userId, final String userName, final String picUrl, final IChatCheckListener listener) {
        if (checkedUserIds.contains(String.valueOf(userId))) {
            listener.work();
        } else {
            AppExecutors.getInstance().networkIO().execute(
                    () -> AppDepend.Ins.provideDataManager()
                            .setIMUserInfo(userId, userName, picUrl)
                            .enqueue(new IMUserInfoCallback(this, listener, userId))
            );
        }
    }

    public synchronized void showLoginDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (loginDialog == null || loginDialog.getOwnerActivity() != activity) {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = new ProgressDialog(activity);
            loginDialog.setOwnerActivity(activity);
            loginDialog.setCancelable(true);
            loginDialog.setIndeterminate(false);
            loginDialog.setTitle("");
            loginDialog.setMessage("加载中，请稍候...");
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    private ChatHelper() {
        String checkedIMIdsStr = AppDepend.Ins.provideDataManager().getCheckedIMIds();
        if (!StringUtils.isEmpty(checkedIMIdsStr)) {
            DDLog.d(TAG, "checkedIMIdsStr: " + checkedIMIdsStr);
            this.checkedUserIds.addAll(Arrays.asList(checkedIMIdsStr.split(",")));
        }
    }

    final void initUnreadWatcher() {
        ChatComponent.Ins.service().setUnreadMessageWatcher(new IUnreadMessageWatcher() {
            @Override
            public void updateUnread(int totalUnread) {
                MessageManager.getInstance().setUnreadIMNewMessageCount(totalUnread);
                Bundle sendBundle = new Bundle();
                sendBundle.putInt("key_user_message_changed", 106);
                EventManager.getInstance().sendEvent("event_user_message_changed", sendBundle);
            }
        });
    }

    final void addCheckedUserId(final String userId) {
        DDLog.d(TAG, "addCheckedUserIds: " + userId);
        checkedUserIds.add(userId);
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                String checkedIMIdsStr = AppDepend.Ins.provideDataManager().getCheckedIMIds();
                StringBuilder sb = new StringBuilder();
                if (StringUtils.isEmpty(checkedIMIdsStr)) {
                    sb.append(userId);
                } else {
                    sb.append(checkedIMIdsStr).append(",").append(userId);
                }
                AppDepend.Ins.provideDataManager().setCheckedIMIds(sb.toString());
            }
        });
    }

    private static class InstanceHolder {
        private static final ChatHelper INSTANCE = new ChatHelper();
    }
}
