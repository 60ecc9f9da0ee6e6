package com.soldaren.wallpaper.manager.follow;

/**
 * @desc 关注操作的回调，在真正发出关注或取关请求时回调 onStart
 */
public interface IFollowListener {
    void onStart();
}
