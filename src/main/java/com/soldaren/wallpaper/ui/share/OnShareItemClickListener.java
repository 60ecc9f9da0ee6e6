package com.soldaren.wallpaper.ui.share;

import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UserData;

/**
 * 站内分享弹窗中各列表（最近、关注、粉丝、圈子、搜索）的点击回调。
 */
public interface OnShareItemClickListener {

    /**
     * 关闭分享弹窗
     */
    void dismiss();

    /**
     * 点击用户头像：打开用户详情
     */
    void onUserIconClick(UserData userData);

    /**
     * 选中一个圈子作为分享对象
     */
    void onCirclesClick(CirclesData circlesData);

    /**
     * 选中一个用户作为分享对象
     */
    void onUserClick(UserData userData);
}
