package com.soldaren.commonres.userinfo;

import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

/**
 * 获取当前用户信息的方法
 */
interface UserInfoProvider {

    /**
     * 更新用户信息
     */
    void updateUserData(UserData info);

    /**
     * 获取当前用户信息
     */
    UserData getUserData();

    /**
     * 获取当前用户 id
     */
    int getUserId();

    /**
     * 获取当前用户的 token
     */
    String getUserToken();

    /**
     * 获取当前用户头像图片地址
     */
    String getUserPicUrl();

    /**
     * 获取当前用户名称
     */
    String getUserName();

    /**
     * 获取当前用户电话号码
     */
    String getUserPhone();

    /**
     * 获取当前用户金币余额
     */
    String getCoinCount();

    /**
     * 获取当前用户等级
     */
    int getLevel();

    /**
     * 获取当前用户的头像挂件id
     */
    String getWearAvatarId();

    /**
     * 获取当前用户的皮肤id
     */
    String getWearSkinId();

    /**
     * 是否已登录
     */
    boolean isLogin();

    /**
     * 是否已绑定手机号码
     */
    boolean isBindPhone();

    /**
     * 是否已绑定原创认证
     */
    boolean isOriginAuthor();

    /**
     * 是否为管理员
     */
    boolean isAdmin();

    /**
     * 是否禁过用户
     */
    boolean isUserForbid();

    /**
     * 是否为VIP用户
     */
    boolean isVip();

    /**
     * 获取VIP基本信息
     */
    VipInfoData getVipInfoData();

    /**
     * 判断是不是当前登录用户
     */
    boolean isCurrentUser(int suid);

    /**
     * 判断是不是当前登录用户
     */
    boolean isCurrentUser(int otherId, String otherToken);

    /**
     * 判断是不是当前登录用户
     */
    boolean isCurrentUser(UserData otherUserData);

    /**
     * 获取当前用户的头像挂件URL
     */
    String getWearAvatarUrl();
}
