package com.soldaren.wallpaper.manager.circlefollow;

import android.app.Activity;

import java.util.List;

/**
 * @desc 圈子关注的接口
 */
public interface IFollowAgent {
    void addFollow(int circleId);

    void addFollow(List<Integer> circleIdList);

    void addRequesting(int circleId);

    void cancelFollow(int circleId);

    void cancelRequesting(int circleId);

    void clear();

    void clickAction(Activity context, int source, int circleId, IFollowListener callback);

    void init();

    boolean isFollowed(int circleId);

    boolean isRequesting(int circleId);

    void request();

    void requestCancelFollow(int circleId, boolean showToast, IFollowListener callback);

    void updateFollow(int circleId, boolean add);

    void updateFollow(List<Integer> circleIdList, boolean needSave);
}
