/*
 * Keeps the set of circles the logged-in user follows, both in memory and as a JSON file, and
 * turns follow-button taps into network follow and unfollow calls. In clickAction, a tap passes
 * the fast-click, login, id and in-flight checks. It then either sends a follow request or, for
 * source 101, shows a confirm dialog that leads to requestCancelFollow. Each request path marks
 * the id as requesting before the call and clears the mark in both callbacks. On success it
 * updates the followed set, which is written to disk on the diskIO executor. Every outcome is
 * broadcast as an event with state 1, 2 or 3. Bulk loads and clear broadcast -1/-1.
 */
package com.soldaren.wallpaper.manager.circlefollow;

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
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @desc 圈子关注实现
 */
public class CircleFollowImpl implements IFollowAgent {
    /**
     * Wrapped in a synchronized set so single calls from UI, network and diskIO threads are
     * atomic. Any iteration or multi-step change must hold the set's own lock, as saveCacheToDisk
     * and updateFollow do.
     */
    private final Set<Integer> followedCircleIds = Collections.synchronizedSet(new HashSet<>()); // 已关注的圈子id
    /**
     * Holds ids with a follow or unfollow call in flight; clickAction ignores taps on them. Both
     * callbacks of each request remove the id, so a failed call does not leave the button stuck.
     */
    private final Set<Integer> requestingCircleIds = Collections.synchronizedSet(new HashSet<>());// 请求关注或取消关注中的圈子id
    private final String cacheFilePath; // 缓存文件路径

    public CircleFollowImpl() {
        // The file name is appended straight to the directory string, so the file lands inside
        // that directory only if the returned path ends with a separator.
        cacheFilePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_INFO) + "follow_circle_ids";
    }

    /**
     * Runs from the dialog's confirm button: closes the dialog, signals start, then unfollows with
     * toasts turned on.
     */
    private void confirmCancelFollow(IFollowListener listener, int circleId, DDAlertDialog dialog) {
        dialog.dismiss();
        if (listener != null) {
            listener.onStart();
        }
        requestCancelFollow(circleId, true, listener);
    }

    /**
     * Runs on the diskIO thread. Cached ids replace the in-memory set without a write-back
     * (needSave false), and this also sends the bulk -1/-1 event. The server call is made
     * afterwards whether the file was missing, empty or read.
     */
    private void loadCacheFromDisk() {
        if (FileUtils.fileExists(cacheFilePath)) {
            String cacheString = FileUtils.readString(new File(cacheFilePath));
            if (!StringUtils.isEmpty(cacheString)) {
                List<Integer> cacheList = GsonUtils.jsonToList(cacheString, Integer.class);
                updateFollow(cacheList, false);
            }
        }

        // 请求服务器圈子关注列表
        AppDepend.Ins.provideDataManager().followCirclesTagIds().execute();
    }

    /**
     * Both sets and the file are wiped before the server is asked again, so until fresh ids arrive
     * every circle reads as not followed.
     */
    private void resetFollowData() {
        followedCircleIds.clear();
        requestingCircleIds.clear();

        FileUtils.deleteFile(cacheFilePath);

        AppDepend.Ins.provideDataManager().followCirclesTagIds().execute();
    }

    /**
     * The set is copied under its lock and serialized outside it, so slow JSON and file work
     * doesn't block threads calling isFollowed. An empty serialization leaves the old file
     * untouched.
     */
    private void saveCacheToDisk() {
        // 保存到缓存文件
        Set<Integer> snapshot;
        synchronized (followedCircleIds) {
            snapshot = new HashSet<>(followedCircleIds);
        }
        String cacheString = GsonUtils.toJsonString(snapshot);
        if (!StringUtils.isEmpty(cacheString)) {
            FileUtils.saveFile(cacheFilePath, cacheString);
        }
    }

    private void sendFollowRequest(int circleId, IFollowListener callback) {
        // Marked before enqueuing so a second tap during the call is ignored.
        addRequesting(circleId);

        AppDepend.Ins.provideDataManager()
                .followCirclesTag(circleId, true)
                .enqueue(new HttpCallback<Void>() {
                    @Override
                    public void onFail(String error, int errorCode) {
                        // The requesting mark is cleared before notifying, so listeners that
                        // re-read isRequesting see the circle as free again.
                        cancelRequesting(circleId);
                        notifyFollowStateChanged(circleId, 3);
                        if (StringUtils.isEmpty(error)) {
                            ToastUtils.showShort("关注失败");
                        } else {
                            ToastUtils.showShort(error);
                        }

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        // Following is recorded before the requesting mark is dropped, so a check
                        // in between sees the circle as busy rather than as not followed.
                        addFollow(circleId);

                        cancelRequesting(circleId);
                        notifyFollowStateChanged(circleId, 1);

                        ToastUtils.showShort("已关注");

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    private void fetchFollowList() {
        AppExecutors.getInstance().networkIO().execute(this::resetFollowData);
    }

    /**
     * 通知关注状态发生了变化
     *
     * @param circleId    圈子id
     * @param changeState 1 关注  2 取关 3 失败
     */
    private void notifyFollowStateChanged(int circleId, int changeState) {
        // Listeners get the circle id and the state in a Bundle; -1/-1 means the whole set changed
        // rather than one circle.
        Bundle data = new Bundle();
        data.putInt("key_follow_change_circle_id", circleId);
        data.putInt("key_follow_change_state", changeState);
        EventManager.getInstance().sendEvent("event_circles_follow_state_change", data);
    }

    private void saveCacheAsync() {
        AppExecutors.getInstance().diskIO().execute(this::saveCacheToDisk);
    }

    @Override
    public void addFollow(int circleId) {
        // Set.add returns false for an id already present, so a duplicate skips the disk write.
        if (followedCircleIds.add(circleId)) {
            saveCacheAsync();
        }
    }

    @Override
    public void addRequesting(int circleId) {
        requestingCircleIds.add(circleId);
    }

    @Override
    public void cancelFollow(int circleId) {
        if (followedCircleIds.remove(circleId)) {
            saveCacheAsync();
        }
    }

    @Override
    public void cancelRequesting(int circleId) {
        requestingCircleIds.remove(circleId);
    }

    @Override
    public void clear() {
        // The wipe runs on diskIO, so isFollowed can still return true briefly after clear()
        // returns. The -1/-1 event is sent from that background thread after the file is deleted.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                followedCircleIds.clear();
                requestingCircleIds.clear();

                FileUtils.deleteFile(cacheFilePath);

                notifyFollowStateChanged(-1, -1);
            }
        });
    }

    @Override
    public void clickAction(Activity context, int source, int circleId, IFollowListener callback) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (WallpaperLoginUtils.getInstance().isLogin()) {
            // Zero or negative ids get a toast and no request.
            if (circleId <= 0) {
                ToastUtils.showShort("无法获取圈子信息");
                return;
            }

            if (isRequesting(circleId)) {
                // 如果正在关注或取关中，点击按钮不做操作
                return;
            }

            boolean isFollowed = isFollowed(circleId);
            // For a followed circle only source 101 leads to unfollowing, through a confirm
            // dialog. Any other source, for example 100, returns without calling the listener.
            if (isFollowed) {
                // 取消关注
                if (source == 101) {
                    DDAlertDialog.OnClickListener rightListener = dialog ->
                            confirmCancelFollow(callback, circleId, dialog);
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
                    callback.onStart();
                }
                sendFollowRequest(circleId, callback);
            }
        } else {
            // When logged out, the login screen opens unless the activity is already destroyed.
            if (!ActivityUtils.isDestroy(context)) {
                UserLoginActivity.start(context);
            }
        }

    }

    @Override
    public void init() {
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            loadCache();
        }
    }

    @Override
    public boolean isFollowed(int circleId) {
        return followedCircleIds.contains(circleId);
    }

    @Override
    public boolean isRequesting(int circleId) {
        return requestingCircleIds.contains(circleId);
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
    public void requestCancelFollow(int circleId, boolean showToast, IFollowListener callback) {
        // Marked requesting for the whole call; clickAction ignores taps on this circle until a
        // callback clears it.
        addRequesting(circleId);

        AppDepend.Ins.provideDataManager()
                .followCirclesTag(circleId, false)
                .enqueue(new HttpCallback<Void>() {
                    @Override
                    public void onFail(String error, int errorCode) {
                        cancelRequesting(circleId);
                        notifyFollowStateChanged(circleId, 3);

                        // showToast only gates the toasts; the event and the listener's onFinish
                        // happen either way.
                        if (showToast) {
                            if (StringUtils.isEmpty(error)) {
                                ToastUtils.showShort("关注失败");
                            } else {
                                ToastUtils.showShort(error);
                            }
                        }

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        // The circle leaves the followed set before the requesting mark is
                        // cleared, which mirrors the follow path.
                        cancelFollow(circleId);
                        cancelRequesting(circleId);
                        notifyFollowStateChanged(circleId, 2);

                        if (showToast) {
                            ToastUtils.showShort("已取消关注");
                        }

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    @Override
    public void updateFollow(int circleId, boolean add) {
        if (add) {
            followedCircleIds.add(circleId);
        } else {
            followedCircleIds.remove(circleId);
        }

        // Unlike addFollow and cancelFollow, this writes the file even when the set didn't change.
        saveCacheAsync();
    }

    @Override
    public void addFollow(List<Integer> circleIdList) {
        if (circleIdList == null) {
            return;
        }
        // Merges into the existing set rather than replacing it, and always saves.
        followedCircleIds.addAll(circleIdList);

        saveCacheAsync();
    }

    @Override
    public void updateFollow(List<Integer> circleIdList, boolean needSave) {
        if (circleIdList == null) {
            return;
        }

        // Clear and addAll run under one lock, so no thread sees an empty or half-filled set
        // between them. A null list returns earlier and keeps the old ids; an empty list empties
        // the set.
        synchronized (followedCircleIds) {
            followedCircleIds.clear();
            followedCircleIds.addAll(circleIdList);
        }

        if (needSave) {
            saveCacheAsync();
        }

        notifyFollowStateChanged(-1, -1);
    }
}
