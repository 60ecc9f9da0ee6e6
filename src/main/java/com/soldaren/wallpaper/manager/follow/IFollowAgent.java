package com.soldaren.wallpaper.manager.follow;

import android.app.Activity;

import java.util.List;

/**
 * @desc 用户关注的接口
 */
public interface IFollowAgent {
    void addFollow(int userId);

    void addRequesting(int userId);

    void cancelFollow(int userId);

    void cancelRequesting(int userId);

    void clear();

    void clickAction(Activity context, int source, int userId, IFollowListener callback);

    void clickAction(Activity context, int source, int userId, String nickname, String avatarUrl,
                     IFollowListener callback);

    void init();

    boolean isFollowed(int userId);

    boolean isRequesting(int userId);

    void request();

    void updateFollow(List<Integer> followeeIds, boolean needSave);
}
