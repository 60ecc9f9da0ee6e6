/*
 * Keeps the set of users the logged-in user follows, in memory and as a JSON file, and handles
 * follow, unfollow and chat taps on user buttons. clickAction rejects bad ids and the user's own
 * id. For a followed user it either opens a one-to-one chat (source 102) or asks to unfollow
 * (source 101); otherwise it sends a follow request. Each request marks the id as requesting until
 * its callback runs. On success it updates the followed set, the first page of the user's
 * attention list and the followee count, then broadcasts a state event. Loading, refreshing and
 * clearing run on background executors and broadcast -1/-1.
 */
package com.soldaren.wallpaper.manager.follow;

import android.app.Activity;
import android.os.Bundle;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.UserMessagePostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @desc 用户关注实现
 */
public class FollowImpl implements IFollowAgent {
    /**
     * Wrapped in a synchronized set for cross-thread calls; iteration and multi-step changes must
     * hold its lock.
     */
    private final Set<Integer> followedUserIds = Collections.synchronizedSet(new HashSet<>()); // 已关注的用户id
    /**
     * Ids with a follow or unfollow call in flight; taps on them are ignored until a callback
     * removes the id.
     */
    private final Set<Integer> requestingUserIds = Collections.synchronizedSet(new HashSet<>());// 请求关注或取消关注中的用户id
    private final String cacheFilePath; // 缓存文件路径

    public FollowImpl() {
        // The file name is concatenated directly onto the directory string, so it sits inside that
        // directory only when the path ends with a separator.
        cacheFilePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_INFO) + "followee_ids";
    }

    /**
     * Runs from the dialog's confirm button: closes the dialog, calls onStart, then starts the
     * unfollow call.
     */
    private void confirmCancelFollow(IFollowListener listener, int userId, DDAlertDialog dialog) {
        dialog.dismiss();
        if (listener != null) {
            listener.onStart();
        }
        sendCancelFollowRequest(userId);
    }

    /**
     * Runs on diskIO. Cached ids replace the set without re-saving and send the -1/-1 event. The
     * server call for followee ids is made whether or not a cache was found.
     */
    private void loadCacheFromDisk() {
        if (FileUtils.fileExists(cacheFilePath)) {
            String cacheString = FileUtils.readString(new File(cacheFilePath));
            if (!StringUtils.isEmpty(cacheString)) {
                List<Integer> cacheList = GsonUtils.jsonToList(cacheString, Integer.class);
                updateFollow(cacheList, false);
            }
        }

        // 请求服务器关注列表
        AppDepend.Ins.provideDataManager().getUserFolloweeIds().execute();
    }

    /**
     * Empties both sets and deletes the file first, so every user reads as not followed until new
     * ids come back.
     */
    private void resetFollowData() {
        followedUserIds.clear();
        requestingUserIds.clear();

        FileUtils.deleteFile(cacheFilePath);

        AppDepend.Ins.provideDataManager().getUserFolloweeIds().execute();
    }

    /**
     * Gson iterates the set, and iteration of a synchronized set must be guarded by its lock.
     * Other threads calling contains or add therefore wait until serialization ends. An empty
     * result leaves the old file in place.
     */
    private void saveCacheToDisk() {
        // 保存到缓存文件
        String cacheString;
        synchronized (followedUserIds) {
            cacheString = GsonUtils.toJsonString(followedUserIds);
        }
        if (!StringUtils.isEmpty(cacheString)) {
            FileUtils.saveFile(cacheFilePath, cacheString);
        }
    }

    private void sendFollowRequest(int userId) {
        addRequesting(userId);

        AppDepend.Ins.provideDataManager()
                .addUserAttention(userId)
                .enqueue(new HttpCallback<UserAttentionData>() {
                    @Override
                    public void onFail(String error, int errorCode) {
                        // Error code -4 is treated as the user already being followed. The id
                        // joins the set, but the failure event (state 3) and the error toast are
                        // still sent. After a -4, isFollowed returns true while listeners receive
                        // 3.
                        if (errorCode == -4) {
                            // 错误码-4时也记为已关注
                            addFollow(userId);
                        }

                        cancelRequesting(userId);
                        notifyFollowStateChanged(userId, 3);

                        if (StringUtils.isEmpty(error)) {
                            ToastUtils.showShort("关注失败");
                        } else {
                            ToastUtils.showShort(error);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<UserAttentionData> response) {
                        addFollow(userId);

                        cancelRequesting(userId);
                        notifyFollowStateChanged(userId, 1);

                        // Only when user data is present, the returned entry is flagged as
                        // followed and appended to page 1 of the current user's attention list. If
                        // that list is empty in memory, its cache is read first so the entry joins
                        // the stored items.
                        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                        if (userData != null) {
                            response.getData().setIs_followee(true);
                            UserAttentionList userAttentionList = WallpaperListManager
                                    .getInstance()
                                    .getUserAttentionList(
                                            1,
                                            userData.getSuid(),
                                            userData.getUtoken());
                            if (userAttentionList.getListSize() == 0) {
                                userAttentionList.readCache();
                            }

                            userAttentionList.addData(response.getData());
                        }

                        ToastUtils.showShort("已关注");
                    }
                });
    }

    private void sendCancelFollowRequest(int userId) {
        addRequesting(userId);

        AppDepend.Ins.provideDataManager()
                .deleteUserAttention(userId)
                .enqueue(new HttpCallback<Void>() {
                    @Override
                    public void onFail(String error, int errorCode) {
                        cancelRequesting(userId);
                        notifyFollowStateChanged(userId, 3);

                        if (StringUtils.isEmpty(error)) {
                            ToastUtils.showShort("取消关注失败");
                        } else {
                            ToastUtils.showShort(error);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        // Removed from the set before the requesting mark is cleared, so no check
                        // in between sees the user as free and still followed.
                        cancelFollow(userId);

                        cancelRequesting(userId);
                        notifyFollowStateChanged(userId, 2);

                        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                        if (userData != null) {
                            UserAttentionList userAttentionList = WallpaperListManager
                                    .getInstance()
                                    .getUserAttentionList(
                                            1,
                                            userData.getSuid(),
                                            userData.getUtoken());
                            // An empty in-memory list is filled from cache first so the deletion
                            // applies to the stored items.
                            if (userAttentionList.getListSize() == 0) {
                                userAttentionList.readCache();
                            }
                            userAttentionList.deleteData(userId);
                        }

                        ToastUtils.showShort("已取消关注");
                    }
                });
    }

    private void fetchFollowList() {
        AppExecutors.getInstance().networkIO().execute(this::resetFollowData);
    }

    /**
     * 通知关注状态发生了变化
     *
     * @param userId      用户id
     * @param changeState 1 关注  2 取关 3 失败
     */
    private void notifyFollowStateChanged(int userId, int changeState) {
        // Only states 1 and 2 change counts. They call setForceOld on the user's message post list
        // when it exists, and set the followee count from the cached UserData. For a count of 10,
        // state 1 stores 11 and state 2 stores 9. States 3 and -1 only send the event.
        if (1 == changeState
                || 2 == changeState) {
            UserMessagePostList userMessagePostList = WallpaperListManager.getInstance()
                    .getUserMessagePostList(WallpaperLoginUtils.getInstance().getUserId());
            if (userMessagePostList != null) {
                userMessagePostList.setForceOld();
            }

            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            if (userData != null) {
                UserDataManager.updateUserAttentionCount(
                        1 == changeState
                                ? userData.getFollowee_count() + 1
                                : userData.getFollowee_count() - 1);
            }
        }

        // Listeners read the user id under the suid key; -1/-1 means a bulk change.
        Bundle data = new Bundle();
        data.putInt("key_follow_change_suid", userId);
        data.putInt("key_follow_change_state", changeState);
        EventManager.getInstance().sendEvent("event_user_follow_state_change", data);
    }

    private void saveCacheAsync() {
        AppExecutors.getInstance().diskIO().execute(this::saveCacheToDisk);
    }

    @Override
    public void addFollow(int userId) {
        // A duplicate add returns false and skips the disk write.
        if (followedUserIds.add(userId)) {
            saveCacheAsync();
        }
    }

    @Override
    public void addRequesting(int userId) {
        requestingUserIds.add(userId);
    }

    @Override
    public void cancelFollow(int userId) {
        if (followedUserIds.remove(userId)) {
            saveCacheAsync();
        }
    }

    @Override
    public void cancelRequesting(int userId) {
        requestingUserIds.remove(userId);
    }

    @Override
    public void clear() {
        // Runs on diskIO, so state may still look followed briefly after clear() returns.
        // Notifying with -1 skips the count update.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                followedUserIds.clear();
                requestingUserIds.clear();

                FileUtils.deleteFile(cacheFilePath);

                notifyFollowStateChanged(-1, -1);
            }
        });
    }

    @Override
    public void clickAction(Activity context, int source, int userId, IFollowListener callback) {
        // Delegates with empty nickname and avatar, which only the chat branch uses.
        clickAction(context, source, userId, "", "", callback);
    }

    @Override
    public void init() {
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            loadCache();
        }
    }

    @Override
    public boolean isFollowed(int userId) {
        return followedUserIds.contains(userId);
    }

    @Override
    public boolean isRequesting(int userId) {
        return requestingUserIds.contains(userId);
    }

    public void loadCache() {
        AppExecutors.getInstance().diskIO().execute(this::loadCacheFromDisk);
    }

    @Override
    public void request() {
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            fetchFollowList();
        }
    }

    @Override
    public void updateFollow(List<Integer> followeeIds, boolean needSave) {
        if (followeeIds == null) {
            return;
        }

        // Clear and addAll share one lock, so readers never see a half-replaced set. A null list
        // returns before this and keeps the old ids.
        synchronized (followedUserIds) {
            followedUserIds.clear();
            followedUserIds.addAll(followeeIds);
        }

        if (needSave) {
            saveCacheAsync();
        }

        notifyFollowStateChanged(-1, -1);
    }

    @Override
    public void clickAction(
            Activity context,
            int source,
            int userId,
            String nickname,
            String avatarUrl,
            IFollowListener callback) {
        // Repeat taps are dropped before any state is read.
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (WallpaperLoginUtils.getInstance().isLogin()) {
            if (userId <= 0) {
                ToastUtils.showShort("无法获取用户信息");
                return;
            }

            // Taps on the logged-in user's own id are refused with a toast.
            if (WallpaperLoginUtils.getInstance().getUserId() == userId) {
                ToastUtils.showShort("不能关注自己");
                return;
            }

            if (isRequesting(userId)) {
                // 如果正在关注或取关中，点击按钮不做操作
                return;
            }

            boolean isFollowed = isFollowed(userId);
            // For a followed user, source 102 opens a one-to-one chat with the given nickname and
            // avatar. Source 101 asks to unfollow through a confirm dialog. Any other source does
            // nothing.
            if (isFollowed) {
                // 已关注：进入聊天或取消关注
                if (source == 102) {
                    // 点击聊天，直接进单聊
                    ChatHelper.getInstance().chatC2C(context, userId, nickname, avatarUrl);
                } else if (source == 101) {
                    DDAlertDialog.OnClickListener rightListener = dialog ->
                            confirmCancelFollow(callback, userId, dialog);
                    new DDAlertDialog.Builder(context)
                            .setMessage("您确定要取消关注吗？")
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .setLeftButton("取消", null)
                            .setRightButton("确定", rightListener)
                            .show();
                }
            } else {
                // 直接关注
                if (callback != null) {
                    // onStart fires before the request is enqueued.
                    callback.onStart();
                }
                sendFollowRequest(userId);
            }
        } else {
            // When logged out, the login screen opens unless the activity is destroyed.
            if (!ActivityUtils.isDestroy(context)) {
                UserLoginActivity.start(context);
            }
        }
    }
}
