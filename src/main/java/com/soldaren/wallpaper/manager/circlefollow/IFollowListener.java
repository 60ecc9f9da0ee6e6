package com.soldaren.wallpaper.manager.circlefollow;

/**
 * @desc 圈子关注操作的回调：请求开始时 onStart，请求结束（成功或失败）时 onFinish
 */
public interface IFollowListener {
    void onStart();

    void onFinish();
}
